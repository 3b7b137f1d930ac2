package net.quaritor.snap.module.deployment;

import android.content.Context;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dialogs.UserAuthType;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.module.enrollment.impl.VerifyUserTypeListener;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.deployment.DeploymentResolverWorkRequest;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.SnapUtils;

import callbacks.UserTypeCallback;

/**
 * This class manages deployment resolution
 */
public class DeploymentManager {
    /**
     * Error ids passed to DeploymentListener.onError.
     */
    public static final int ERROR_SETTINGS_NOT_READY = 1;
    private static final int ERROR_NO_DEPLOYMENT = 2;
    private final GsonHelper gsonHelper;
    private final HashMap<String,EnrollmentConfig> deploymentMap;
    private final TaskPoolManager taskPoolManager;
    /**
     * This is a shared cursor over deploymentMap. Each resolveDeployment call consumes one entry,
     * so deployments are tried in map iteration order, one lookup at a time.
     */
    private Iterator<Map.Entry<String, EnrollmentConfig>> deploymentIterator;
    private final NetworkHelper networkHelper;
    private final GlobalSettingsManager globalSettingsManager;

    @Inject
    public DeploymentManager(Context context, GsonHelper gsonHelper, NetworkHelper networkHelper,
                             TaskPoolManager taskPoolManager,
                             GlobalSettingsManager globalSettingsManager) {
        this.gsonHelper = gsonHelper;
        this.networkHelper = networkHelper;
        this.taskPoolManager = taskPoolManager;
        this.globalSettingsManager = globalSettingsManager;
        // The map is read once here, so later changes to the stored deployments are not seen until
        // a new instance is built.
        deploymentMap = SnapUtils.getDeploymentDetailsMap(context, gsonHelper);
    }

    /**
     * This function is responsible for finding the appropriate deployment for the given username
     * If the deployment is found it will invoke the listener's {@link DeploymentListener#onDeploymentFound(EnrollmentConfig)}
     * method or else {@link DeploymentListener#onError(int)}
     * @param deploymentId the username used for finding matching deployment
     * @param listener     {@link DeploymentListener} implementation
     */
    public void resolveDeployment(final String deploymentId, final DeploymentListener listener){
        // This check runs on every call, including the retries made from the callbacks. If
        // settings become unready mid-search, the search ends with ERROR_SETTINGS_NOT_READY.
        if(!globalSettingsManager.isSettingsReady()) {
            //Return error
            listener.onError(ERROR_SETTINGS_NOT_READY);
            return;
        }
        // resetIterator must have run first, because the iterator is only assigned there. Call it
        // before each new search, or the search resumes where the last one stopped.
        if(deploymentIterator.hasNext()){
            final EnrollmentConfig config = deploymentIterator.next().getValue();
            UserTypeCallback verifyUserTypeListener = new UserTypeCallback() {
                @Override
                public void onSuccess(String response, UserAuthType userAuthType, boolean enrollmentPasswordRequired, boolean isMcManaged) {
                    // Any auth type other than USER_NOT_ENROLLED counts as a match, and the search
                    // stops at the first such deployment.
                    if(UserAuthType.USER_NOT_ENROLLED.toInt()!=userAuthType.toInt()){
                        listener.onDeploymentFound(config);
                    }else{
                        //The user is not enrolled in this deployment, so try the next one
                        if (UserAuthType.USER_NOT_ENROLLED.toInt() == userAuthType.toInt() && deploymentIterator.hasNext()) {
                            resolveDeployment(response, listener);
                        } else {
                            //No remaining deployment maps to the given username
                            listener.onError(ERROR_NO_DEPLOYMENT);//Not found
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request is treated like a non-match: the next deployment is tried,
                    // and an error is reported only once none are left.
                    if (deploymentIterator.hasNext()) {
                        resolveDeployment(deploymentId, listener);
                    } else {
                        //No remaining deployment maps to the given username
                        listener.onError(ERROR_NO_DEPLOYMENT);//Not found
                    }
                }
            };
            //Submit the user type lookup to the deployment resolver task group
            VerifyUserTypeListener onUserTypeNetworkResponseListener = new VerifyUserTypeListener(gsonHelper, verifyUserTypeListener, deploymentId);
            WorkRequestData requestData = new WorkRequestData();
            requestData.put(Keys.Companion.getUsername(), deploymentId);
            requestData.put(Keys.Companion.getEnrollmentUrl(),config.getEnrollmentUrl());
            requestData.put(Keys.Companion.getVerifyUserTypeNetworkListener(), onUserTypeNetworkResponseListener);
            // The next attempt is submitted only from a callback, so the lookups of one search run
            // one after another, even though the group is parallel.
            TaskGroupRegistry.INSTANCE.submitToGroup(DeploymentResolverWorkRequest.class, "DEPLOYMENT_RESOLVER_TASK_GROUP", requestData, ParallelWorkRequestGroup.class);
        }else{
            // This is also reached at once when the map is empty or the cursor is already
            // exhausted.
            listener.onError(ERROR_NO_DEPLOYMENT);
        }
    }
    /**
     * Rewinds to the first entry of the map loaded at construction.
     */
    public void resetIterator(){
        deploymentIterator = deploymentMap.entrySet().iterator();
    }
}
