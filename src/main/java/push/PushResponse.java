package push;

import net.quaritor.snap.model.ErrorResponse;

/** The answer of push: whether the server took the batch, else the error. */
public class PushResponse {
    private boolean isSuccessful;
    private ErrorResponse error;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public ErrorResponse getError() {
        return error;
    }
}
