/*
 * Receives new access and refresh tokens, or an integer error code.
 */
package net.quaritor.snap.module.tokenmanager;

public interface TokenCallback {
    void onSuccess(String acessToken, String refreshToken);
    void onError(int error);
}
