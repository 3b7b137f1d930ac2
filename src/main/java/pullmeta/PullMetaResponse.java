package pullmeta;

import app.pullmeta.PullMetaResponseData;
import models.ErrorInfo;

/** The answer of pullAppData. */
public class PullMetaResponse {
    private boolean isSuccessful;
    private PullMetaResponseData data;
    private ErrorInfo error;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public PullMetaResponseData getData() {
        return data;
    }

    public ErrorInfo getError() {
        return error;
    }
}
