package net.quaritor.snap.module.enrollment;

/** Told by ManageConfigManager when the managed configuration hands the app an enrolment id. */
public interface EnrollmentIdListener {
    void onEnrollmentIdChanged(String enrollmentId);
}
