/*
 * Checked exception for enrollment failures, carrying an optional message and cause, both passed
 * straight to Exception.
 */
package net.quaritor.snap.module.enrollment.utils;

import org.jetbrains.annotations.Nullable;

public final class EnrollmentException extends Exception {

    public EnrollmentException(@Nullable String errorMessage, @Nullable Throwable throwable) {
        super(errorMessage, throwable);
    }
}
