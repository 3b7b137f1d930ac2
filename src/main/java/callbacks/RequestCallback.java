package callbacks;

import app.workflow.model2.UserListResponse;

/** The tenant's active users, or the error code. */
public interface RequestCallback {
    void onUserListResult(UserListResponse response, boolean success, int errorCode);
}
