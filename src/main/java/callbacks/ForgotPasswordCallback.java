package callbacks;

/** The answer of the forgot-password request: the server's raw body, or an error. */
public interface ForgotPasswordCallback {
    void onResponse(String response, boolean isRetryRequest);

    void onError();
}
