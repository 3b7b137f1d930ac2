/*
 * Fetches one page of workflow items with a POST whose JSON body carries the search text, works
 * out edit and delete flags for the records, and hands the result to a GetRequestsCallback as
 * serialized JSON. onItemsLoaded saves the request parameters, callback, search text and local
 * records in fields, builds the request and sends it with this object as the network callback.
 * onSuccess and onFailure then read those fields, so onItemsLoaded must run first, and one
 * instance serves one request at a time. The endpoint and auth type depend on whether an entity id
 * is present and, if one is, on that element's stored access type.
 */
package net.quaritor.snap.module.workflow.requests;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.util.List;

import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.workflow.model.ApprovalRecord;
import app.workflow.model.RecordPage;
import app.workflow.model.WorkflowRequestParams;
import app.workflow.model2.WorkflowPageResponse;
import access.AccessType;
import access.Permission;
import callbacks.GetRequestsCallback;
import preferences.AppSharedPreferences;
import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.module.workflow.inbox.ItemsCallBack;
import net.quaritor.snap.module.workflow.parsers.WorkFlowRequestMapper;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import room.entities.AppElementAccess;

public class WorkFlowItemsPostRequest extends WorkFlowItemsRequest implements NetworkCallback, ItemsCallBack {

    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkFlowRequestMapper workFlowServerRecordParser;
    private final BusinessAppRolePermissionsInfoEntityDaoHelper rolePermissionsDaoHelper;
    private final BusinessAppEnvironmentRolesEntityDaoHelper environmentRolesDaoHelper;
    private final AppElementsAccessTypeDaoHelper accessTypeDaoHelper;
    private final AppTypeUtils appTypeUtils;
    /**
     * Set by onItemsLoaded and read by onSuccess and onFailure; it stays null until onItemsLoaded
     * has run.
     */
    private GetRequestsCallback callback;
    private String searchText;
    /**
     * Records supplied by the caller that are put ahead of the server records when the search text
     * is empty.
     */
    private List<ApprovalRecord> localStructureList;
    /**
     * Kept so onSuccess can read the device, app, environment and entity ids and the access type
     * for the permission lookup.
     */
    private WorkflowRequestParams params;


    @Inject
    public WorkFlowItemsPostRequest(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences,
            NetworkHelper networkHelper, WorkFlowRequestMapper workFlowServerRecordParser,
                                    BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper,
                                    BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper,
                                    AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper,
                                    AppTypeUtils appTypeUtils) {
        // The base class keeps its own private copies of these collaborators, so this class stores
        // them again in its own fields.
        super(gsonHelper, appSharedPreferences, networkHelper, workFlowServerRecordParser);
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workFlowServerRecordParser = workFlowServerRecordParser;
        this.rolePermissionsDaoHelper = businessAppRolePermissionsInfoEntityDaoHelper;
        this.environmentRolesDaoHelper = businessAppEnvironmentRolesEntityDaoHelper;
        this.accessTypeDaoHelper = appElementsAccessTypeDaoHelper;
        this.appTypeUtils = appTypeUtils;
    }

    // Builds the request body with the search text escaped as a JSON string
    private static String searchTextBody(String searchText) {
        JsonObject body = new JsonObject();
        body.addProperty("searchText", searchText);
        return body.toString();
    }

    /**
     * Both branches send a POST with the same JSON body and the same query parameters. Only the
     * path, the auth type and the EnvironmentConfig differ. With no entity id the URL is base +
     * "v2/device/workFlowItemTypes/{typeId}/items/". With one it is base + "public/…" or "v3/…"
     * followed by "{typeId}/getItems/".
     */
    private NetworkRequest buildGetRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(workFlowRequestsParams.getDeviceId());
        String workFlowItemTypePublicId = workFlowRequestsParams.getEntityId();
        String urlPath;
        // With no entity id, no EnvironmentConfig is attached and the request always uses user
        // auth.
        if(workFlowItemTypePublicId==null){
            request.setAuthType(AuthType.User);
            request.setMethod(HttpMethod.POST);
            request.setBody(searchTextBody(workFlowRequestsParams.getSearchText()));
            request.setUrl(Uri.parse(appSharedPreferences.getBaseUrl(workFlowRequestsParams.getDeviceId()) + "v2/device/workFlowItemTypes/" + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items/")
                    .buildUpon()
                    .appendQueryParameter("viewId", workFlowRequestsParams.getViewId())
                    .appendQueryParameter("sortExpressionId", workFlowRequestsParams.getSortExpressionId())
                    .appendQueryParameter("pageNumber", String.valueOf(workFlowRequestsParams.getPageNumber()))
                    .appendQueryParameter("pageSize", String.valueOf(workFlowRequestsParams.getPageSize()))
                    .appendQueryParameter("appVersionId", workFlowRequestsParams.getAppVersion())
                    .build().toString());
            return request;
        }else {
            // The stored access row for this device, app and entity is dereferenced on the next
            // line, so a row must exist for that entity.
            AppElementAccess appElementAccess= accessTypeDaoHelper.getAppElementAccess(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), workFlowItemTypePublicId);
            EnvironmentConfig environmentConfig = new EnvironmentConfig(workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), workFlowRequestsParams.getFormId(), workFlowItemTypePublicId, AccessType.Companion.fromValue(appElementAccess.getAccessType()));
            request.setEnvironmentConfig(environmentConfig);
            // User auth is the default and is replaced by device auth only when the element's
            // access type is Public.
            request.setAuthType(AuthType.User);
            if (environmentConfig.getAccessType() == AccessType.Public) {// We Check for public access here
                request.setAuthType(AuthType.Device);
                urlPath = "public/device/workFlowItemTypes/";
            } else {// All private end point req
                urlPath = "v3/device/workFlowItemTypes/";
            }
            request.setMethod(HttpMethod.POST);
            request.setBody(searchTextBody(workFlowRequestsParams.getSearchText()));
            request.setUrl(Uri.parse(appSharedPreferences.getBaseUrl(workFlowRequestsParams.getDeviceId()) + urlPath + workFlowRequestsParams.getWorkFlowItemTypeId() + "/getItems/")
                    .buildUpon()
                    .appendQueryParameter("viewId", workFlowRequestsParams.getViewId())
                    .appendQueryParameter("sortExpressionId", workFlowRequestsParams.getSortExpressionId())
                    .appendQueryParameter("pageNumber", String.valueOf(workFlowRequestsParams.getPageNumber()))
                    .appendQueryParameter("pageSize", String.valueOf(workFlowRequestsParams.getPageSize()))
                    .appendQueryParameter("appVersionId", workFlowRequestsParams.getAppVersion())
                    .build().toString());
            return request;
        }
    }

    @Override
    public void onItemsLoaded(WorkflowRequestParams workFlowRequestsParams, GetRequestsCallback workFlowGetRequestsCallBack, String searchText, List<ApprovalRecord> localStructureList) {
        this.params =workFlowRequestsParams;
        this.callback = workFlowGetRequestsCallBack;
        this.searchText = searchText;
        this.localStructureList = localStructureList;
        networkHelper.sendPostRequest(buildGetRequest(workFlowRequestsParams), this);
    }

    @Override
    public void onFailure(NetworkResponse response) {
        // Forwards the transport status code with no JSON and a false success flag.
        callback.onGetRequestsResult(null, false, response.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse response) {
        // Only an HTTP 200 with a non-null body goes on to parsing. Any other status is passed
        // straight to the callback.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getBody() != null) {
            boolean edit = false;
            boolean delete = false;
            String workFlowItemTypePublicId = params.getEntityId();
            // Both flags start false and stay false for workflow apps and for any app type other
            // than BUSINESS_APP.
            AppType appType=appTypeUtils.getAppType(params.getDeviceId(),params.getAppId(),params.getEnvironmentId());
            if(appType==AppType.WORKFLOW_APP){
                edit = false;
                delete = false;
            }else if(appType==AppType.BUSINESS_APP){
                // The stored access type is compared as its integer value. Public access grants
                // both edit and delete without any role lookup.
                if(params.getAccessType()==AccessType.Public.getValue()){
                    edit = true;
                    delete = true;
                }else {
                    // The app id is passed as a string for the role lookup but as an int for the
                    // permission lookup on the next line.
                    List<Integer> businessAppEnvironmentRoleId = environmentRolesDaoHelper.getEnvironmentRoles(params.getDeviceId(), Integer.toString(params.getAppId()), params.getEnvironmentId());
                    List<String> childPermissions=rolePermissionsDaoHelper.getPermissionValues(params.getDeviceId(),params.getAppId(),workFlowItemTypePublicId,businessAppEnvironmentRoleId);
                    // Each flag is true only if the permission values found for the user's
                    // environment roles contain that permission's value.
                    edit=childPermissions.contains(Permission.Edit.getValue());
                    delete=childPermissions.contains(Permission.Delete.getValue());
                }
            }

            // A null result means the body could not be parsed into the page envelope, and the
            // fixed code 123 is reported.
            WorkflowPageResponse pageResponse =gsonHelper.fromJson(response.getBody(), WorkflowPageResponse.class);
            if (pageResponse == null) {
                // response body could not be parsed
                callback.onGetRequestsResult(null, false, 123);
                return;
            }
            // Both the envelope's own status code and its success flag must pass. Otherwise the
            // envelope's status code is forwarded on the line after this block.
            if (pageResponse.getStatusCode() == HttpURLConnection.HTTP_OK && pageResponse.isSuccess()) {
                String json;
                // searchText must be non-null here. An empty search merges the local records with
                // the server page, while a non-empty one returns server results only.
                if(this.searchText.isEmpty()){
                    RecordPage recordPage = new RecordPage();
                    // Local records are added first, so they come before the server records in the
                    // combined list.
                    recordPage.getRecords().addAll(this.localStructureList);
                    recordPage.getRecords().addAll(workFlowServerRecordParser.toWorkFlowRequests(pageResponse.getData().getRecords(), edit, delete));
                    // The local records are counted into the total. For example, 3 local records
                    // and a server total of 20 give 23.
                    recordPage.setTotalRecords(pageResponse.getData().getTotalRecords()+this.localStructureList.size());
                    recordPage.setIsEdit(edit);
                    recordPage.setIsDelete(delete);
                    json = gsonHelper.toJson(recordPage);
                }
                else{
                    // The local records are left out here, and the whole server data object goes
                    // to a different mapper method than the one used for the empty-search case.
                    json = gsonHelper.toJson(workFlowServerRecordParser.toWorkFlowRequestList(pageResponse.getData(), edit, delete));
                }
                // A successful result carries the JSON with the code 0.
                callback.onGetRequestsResult(json, true, 0);
                return;
            }
            callback.onGetRequestsResult(null, false, pageResponse.getStatusCode());
        } else {
            callback.onGetRequestsResult(null, false, response.getStatusCode());
        }
    }
}
