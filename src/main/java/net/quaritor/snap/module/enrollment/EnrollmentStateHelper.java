package net.quaritor.snap.module.enrollment;

/**
 * Bound as a singleton by AppGuiceModule; no caller uses a member yet, so it holds none.
 */
public class EnrollmentStateHelper {
}
