/*
 * A final class whose single static method, resetState, has an empty body.
 */
package net.quaritor.snap.module.lockdown.service;

@SuppressWarnings("unused")
public final class LockdownServiceUtils {

    /**
     * Intentionally does nothing.
     */
    public static void resetState() {
    }

}
