/*
 * Fetches one workflow item and adds edit and delete permissions to it before handing it to a
 * WorkFlowGetRequestCallback. get() keeps the params and callback in fields. It then sends either
 * an access-aware POST, when an entity id is set and the header style is not "Approvals", or a
 * plain GET with user auth. onSuccess parses the item envelope and derives the two permissions
 * from the app type. For business apps without public access, it also reads the locally stored
 * environment roles and role permissions. The access type that the POST branch writes into the
 * params is the one onSuccess later checks.
 */
package net.quaritor.snap.module.workflow.requests;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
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
import access.Permission;

import preferences.AppSharedPreferences;
import callbacks.WorkFlowGetRequestCallback;
import workflow.models.ViewIdsRequest;
import app.workflow.model2.WorkflowItemResponse;
import room.entities.AppElementAccess;

public class WorkFlowGetRequest implements NetworkCallback {


    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;
    private final BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoDaoHelper;
    private final BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesDaoHelper;
    private final AppTypeUtils appTypeUtils;

    /**
     * Kept so onSuccess can read device, app, environment, entity and access type. It holds the
     * params of the latest get(), so overlapping gets on one instance share it.
     */
    private WorkflowRequestParams requestParams;

    private WorkFlowGetRequestCallback callback;
    public static final int HTTP_OK = 200;


    @Inject
    WorkFlowGetRequest(GsonHelper gsonHelper,
                       AppSharedPreferences appSharedPreferences,
                       NetworkHelper networkHelper,
                       AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper,
                       BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoDaoHelper,
                       BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesDaoHelper,
                       AppTypeUtils appTypeUtils) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.appElementsAccessTypeDaoHelper = appElementsAccessTypeDaoHelper;
        this.businessAppRolePermissionsInfoDaoHelper = businessAppRolePermissionsInfoDaoHelper;
        this.businessAppEnvironmentRolesDaoHelper = businessAppEnvironmentRolesDaoHelper;
        this.appTypeUtils = appTypeUtils;
    }

    /**
     * Wraps the params' view id in a ViewIdsRequest as JSON. Only private-access POSTs send it.
     */
    private String buildRequestBody(WorkflowRequestParams workFlowRequestsParams) {
        ViewIdsRequest request = new ViewIdsRequest();
        request.setViewIds(workFlowRequestsParams.getViewId());
        return gsonHelper.toJson(request);
    }

    /**
     * Picks the request form from the entity id and header style, then sends it with this object
     * as listener.
     */
    private void buildGetRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setDeviceId(workFlowRequestsParams.getDeviceId());

        String entityId = workFlowRequestsParams.getEntityId();

        // A null entity id or a header style of "Approvals" skips the access lookup and takes the
        // GET branch below. For example, entity "e1" with header "List" takes the POST branch.
        if (entityId != null && !"Approvals".equals(workFlowRequestsParams.getHeaderStyle())) {
            AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), entityId);
            // Writing the access type into the shared params lets onSuccess compare it with
            // AccessType.Public without a second lookup.
            workFlowRequestsParams.setAccessType(appElementAccess.getAccessType());

            EnvironmentConfig environmentConfig = new EnvironmentConfig(
                    workFlowRequestsParams.getAppId(),
                    workFlowRequestsParams.getEnvironmentId(),
                    workFlowRequestsParams.getFormId(),
                    entityId,
                    AccessType.Companion.fromValue(appElementAccess.getAccessType()));

            networkRequest.setEnvironmentConfig(environmentConfig);
            networkRequest.setAuthType(AuthType.User);

            String baseUrl = "v3/device/workFlowItemTypes/";
            // Public access switches to device auth and the public path. Private and other types
            // keep user auth and the "v3/" path.
            if (environmentConfig.getAccessType() == AccessType.Public) {
                networkRequest.setAuthType(AuthType.Device);
                baseUrl = "public/device/workFlowItemTypes/";
            }

            networkRequest.setHttpMethod(HttpMethod.POST);
            // A private request carries the view ids in its body. A public one is a POST with no
            // body.
            if (environmentConfig.getAccessType() == AccessType.Private) {
                networkRequest.setBody(buildRequestBody(workFlowRequestsParams));
            }
            // For item type 12, sys id "abc" and version 3 under public access, the URL is server
            // + "public/device/workFlowItemTypes/12/items/abc/?appVersionId=3".
            networkRequest.setUrl(appSharedPreferences.getServerUrl(workFlowRequestsParams.getDeviceId()) + baseUrl + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items/" + workFlowRequestsParams.getWorkflowItemSysId() + "/" + "?appVersionId=" + workFlowRequestsParams.getAppVersion());
            networkHelper.sendRequest(networkRequest, this);
        } else {
            networkRequest.setAuthType(AuthType.User);
            networkRequest.setHttpMethod(HttpMethod.GET);
            networkRequest.setUrl(appSharedPreferences.getServerUrl(workFlowRequestsParams.getDeviceId()) + "device/workFlowItemTypes/" + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items/" + workFlowRequestsParams.getWorkflowItemSysId() + "/" + "?appVersionId=" + workFlowRequestsParams.getAppVersion());
            networkHelper.sendGetRequest(networkRequest, this);
        }
    }

    /**
     * The fields are set before the request is built because onSuccess reads both of them when the
     * response arrives.
     */
    public void get(WorkflowRequestParams workFlowRequestsParams, WorkFlowGetRequestCallback workFlowGetRequestCallBack) {
        this.callback = workFlowGetRequestCallBack;
        this.requestParams = workFlowRequestsParams;
        buildGetRequest(workFlowRequestsParams);
    }


    @Override
    public void onSuccess(NetworkResponse response) {
        // A success that is not 200 or has a null body reports its HTTP status with no result.
        if (HTTP_OK == response.getStatusCode() && null != response.getBody()) {
            // The body is parsed only after the HTTP status is 200. The envelope then has its own
            // status and success flag, which are checked next.
            WorkflowItemResponse workflowItemResponse = gsonHelper.parseJson(response.getBody(), WorkflowItemResponse.class);
            if (HTTP_OK == workflowItemResponse.getStatusCode() && workflowItemResponse.isSuccess()) {

                // The app type is looked up from the stored params, not from the response, so it
                // reflects the device, app and environment that were asked for.
                AppType appType = appTypeUtils.getAppType(
                        requestParams.getDeviceId(),
                        requestParams.getAppId(),
                        requestParams.getEnvironmentId());

                boolean isEditable;
                boolean isDeletable;
                // Workflow apps never grant edit or delete here, whatever the access type or
                // roles.
                if (appType == AppType.WORKFLOW_APP) {
                    isEditable = false;
                    isDeletable = false;
                } else if (appType == AppType.BUSINESS_APP) {
                    // Public access compares the stored int value with Public's value and grants
                    // both permissions with no role lookup.
                    if (requestParams.getAccessType() == AccessType.Public.getValue()) {
                        isEditable = true;
                        isDeletable = true;
                    } else {
                        String elementId = requestParams.getEntityId();
                        // The role lookup takes the app id as a string while the permission lookup
                        // below takes it as an int. The role ids found here limit which permission
                        // values come back.
                        List<Integer> envRoleIds = businessAppEnvironmentRolesDaoHelper.getEnvironmentRoles(
                                requestParams.getDeviceId(),
                                Integer.toString(requestParams.getAppId()),
                                requestParams.getEnvironmentId());
                        List<String> permissionValues = businessAppRolePermissionsInfoDaoHelper.getPermissionValues(
                                requestParams.getDeviceId(),
                                requestParams.getAppId(),
                                elementId,
                                envRoleIds);

                        // Each permission is a membership test on the returned values. A list
                        // holding only Edit's value gives editable true and deletable false, and
                        // an empty list gives false for both.
                        isEditable = permissionValues.contains(Permission.Edit.getValue());
                        isDeletable = permissionValues.contains(Permission.Delete.getValue());
                    }
                } else {
                    // Any app type other than workflow or business gets neither permission.
                    isEditable = false;
                    isDeletable = false;
                }

                // The permissions are set on the response data before the callback, so the
                // receiver gets the item with both flags filled in.
                workflowItemResponse.getData().setEditPermission(isEditable);
                workflowItemResponse.getData().setDeletePermission(isDeletable);

                callback.onGetRequestResult(workflowItemResponse, true, 0);
            } else {
                // A 200 HTTP reply whose envelope fails reports the envelope's status code, not
                // the HTTP one.
                callback.onGetRequestResult(null, false, workflowItemResponse.getStatusCode());
            }
        } else {
            callback.onGetRequestResult(null, false, response.getStatusCode());
        }
    }

    /**
     * A transport failure reports its HTTP status with no item.
     */
    @Override
    public void onFailure(NetworkResponse response) {
        callback.onGetRequestResult(null, false, response.getStatusCode());
    }
}
