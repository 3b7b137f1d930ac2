package net.quaritor.snap.module.idplogin;

import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.IDPLogOutUserWorkRequest;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;

/**
 * Ends the identity-provider sign-in of a tenant's user, as a task of the old task framework:
 * it hands the logout to IDPLogOutUserWorkRequest (one group per device) and the outcome to the
 * callback.
 */
public class IdpLogoutTask extends BackgroundTask<Void> {

    /** The logout's outcome. */
    public interface IdpLogoutCallback extends IDPLogOutUserWorkRequest.LogOutCallback {
    }

    private final String deviceId;
    private final IdpLogoutCallback callback;

    public IdpLogoutTask(String deviceId, IdpLogoutCallback callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    public Void doInBackground() {
        WorkRequestData data = new WorkRequestData();
        data.put(Keys.Companion.getDeviceId(), deviceId);
        data.put(Keys.Companion.getCallback(), callback);
        TaskGroupRegistry.INSTANCE.submitToGroup(IDPLogOutUserWorkRequest.class, deviceId + "_IDP_LOGOUT_TASK_GROUP",
                data, ParallelWorkRequestGroup.class);
        return null;
    }
}
