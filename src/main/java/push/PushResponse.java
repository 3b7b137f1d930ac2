package push;

import models.ErrorInfo;

/** The answer of push: whether the server took the batch, else the error. */
public class PushResponse {
    private boolean isSuccessful;
    private ErrorInfo error;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public ErrorInfo getError() {
        return error;
    }
}
