/*
 * Carries the outcome of pullAppData as read-only values: a success flag, the pulled data and an
 * error, each exposed only through its getter.
 */
package pullmeta;

import app.pullmeta.PullMetaResponseData;
import net.quaritor.snap.model.ErrorResponse;

/** The answer of pullAppData. */
public class PullMetaResponse {
    private boolean isSuccessful;
    private PullMetaResponseData data;
    private ErrorResponse error;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public PullMetaResponseData getData() {
        return data;
    }

    public ErrorResponse getError() {
        return error;
    }
}
