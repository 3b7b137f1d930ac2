/*
 * Holds the outcome of a workflow approval action: whether it succeeded, and its status code.
 */
package action;

/** The answer of approvals/{id}/action. */
public class WorkFlowActionResponse {
    private boolean isSuccess;
    private int statusCode;

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
