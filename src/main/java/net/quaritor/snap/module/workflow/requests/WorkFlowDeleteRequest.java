/*
 * Deletes one workflow item on the server and reports a yes or no result to a
 * WorkFlowDeleteRequestCallback. delete() stores the callback, then looks up the stored access
 * type for the item's entity and builds an EnvironmentConfig from it. That access type picks both
 * the auth type and the URL prefix before a POST is sent. Only Private access sends a JSON body of
 * view ids. Both network callbacks report error code 0, so the callback learns only whether the
 * delete worked.
 */
package net.quaritor.snap.module.workflow.requests;

import com.google.inject.Inject;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.workflow.model.WorkflowRequestParams;

import access.AccessType;

import preferences.AppSharedPreferences;
import callbacks.WorkFlowDeleteRequestCallback;
import workflow.models.ViewIdsRequest;
import room.entities.AppElementAccess;

public class WorkFlowDeleteRequest implements NetworkCallback {


    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;

    /**
     * Replaced on each delete(). Overlapping deletes on one instance all report to the callback of
     * the latest call.
     */
    private WorkFlowDeleteRequestCallback callback;
    public static final int HTTP_OK = 200;


    @Inject
    WorkFlowDeleteRequest(GsonHelper gsonHelper,
                          AppSharedPreferences appSharedPreferences,
                          NetworkHelper networkHelper,
                          AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.appElementsAccessTypeDaoHelper = appElementsAccessTypeDaoHelper;
    }

    /**
     * Serializes the params' view id into a ViewIdsRequest, the only body this request can carry.
     */
    private String buildRequestBody(WorkflowRequestParams workFlowRequestsParams) {
        ViewIdsRequest request = new ViewIdsRequest();
        request.setViewIds(workFlowRequestsParams.getViewId());
        return gsonHelper.toJson(request);
    }

    /**
     * Builds and sends the delete POST. It writes the looked-up access type back into the caller's
     * params, so the caller sees that value afterwards.
     */
    private void buildDeleteRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setDeviceId(workFlowRequestsParams.getDeviceId());

        String entityId = workFlowRequestsParams.getEntityId();
        AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), entityId);
        workFlowRequestsParams.setAccessType(appElementAccess.getAccessType());

        EnvironmentConfig environmentConfig = new EnvironmentConfig(
                workFlowRequestsParams.getAppId(),
                workFlowRequestsParams.getEnvironmentId(),
                workFlowRequestsParams.getFormId(),
                entityId,
                AccessType.Companion.fromValue(appElementAccess.getAccessType()));

        networkRequest.setEnvironmentConfig(environmentConfig);
        networkRequest.setAuthType(AuthType.User);

        // Only Private access gets a body. Public and any other access type send the POST with no
        // body.
        if (environmentConfig.getAccessType() == AccessType.Private) {
            networkRequest.setBody(buildRequestBody(workFlowRequestsParams));
        }

        // Starts with the versioned path and user auth. Public access replaces both with the
        // public path and device auth, while other types keep the defaults.
        String baseUrl = "v3/device/workFlowItemTypes/";
        if (environmentConfig.getAccessType() == AccessType.Public) {
            networkRequest.setAuthType(AuthType.Device);
            baseUrl = "public/device/workFlowItemTypes/";
        }

        networkRequest.setHttpMethod(HttpMethod.POST);
        // For item type 12, item sys id "abc" and app version 3 under private access, the URL is
        // server + "v3/device/workFlowItemTypes/12/items/abc/delete/?appVersionId=3".
        networkRequest.setUrl(appSharedPreferences.getServerUrl(workFlowRequestsParams.getDeviceId()) + baseUrl + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items/" + workFlowRequestsParams.getWorkflowItemSysId() + "/delete/" + "?appVersionId=" + workFlowRequestsParams.getAppVersion());

        networkHelper.sendRequest(networkRequest, this);
    }

    /**
     * The callback is assigned before the request is built, so a response can never arrive while
     * the callback is still unset.
     */
    public void delete(WorkflowRequestParams workFlowRequestsParams, WorkFlowDeleteRequestCallback workFlowDeleteRequestCallBack) {
        this.callback = workFlowDeleteRequestCallBack;
        buildDeleteRequest(workFlowRequestsParams);
    }


    @Override
    public void onSuccess(NetworkResponse response) {
        // A success that is not 200 or has a null body is reported as a failure, with code 0 as
        // onFailure does.
        if (HTTP_OK == response.getStatusCode() && null != response.getBody()) {
            callback.onDeleteRequestResult(true, 0);
        } else {
            callback.onDeleteRequestResult(false, 0);
        }
    }

    /**
     * Any transport failure is reported as false with code 0, whatever status the response
     * carried.
     */
    @Override
    public void onFailure(NetworkResponse response) {
        callback.onDeleteRequestResult(false, 0);
    }
}
