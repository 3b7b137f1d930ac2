/*
 * Callback contract reporting a device's re-enrollment outcome: a token pair on success, an
 * integer code on failure.
 */
package net.quaritor.snap.module.tokenmanager;

public interface ReEnrollmentListener {
    void onReEnrollmentSuccess(String deviceId, String accessToken, String refreshToken);
    void onReEnrollmentError(String deviceId, int errorCode);
}
