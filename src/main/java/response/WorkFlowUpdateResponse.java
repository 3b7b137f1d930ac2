package response;

/** The answer of an edited workflow request (items/{id}/resubmit). */
public class WorkFlowUpdateResponse {
    private boolean isSuccess;
    private int errorCode;

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
