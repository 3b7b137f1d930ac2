/*
 * Bridges the web pages of workflow and business apps to native record storage, server requests
 * and app-level dialogs, as a Cordova plugin. The page calls execute with an action name, and
 * execute sends back results only through the CallbackContext it was given. Local reads and writes
 * go through the SQLite contract store. Server work runs on the Cordova thread pool through
 * injected executors, and server error codes go to handleWorkFlowErrors on the UI thread.
 * Per-instance ids come from the hosting AppActivity in pluginInitialize, while two static maps
 * keyed by environment and app are shared by all instances. getRequestForEdit must run before
 * editRecord, because it supplies the baseline record that editRecord submits.
 */
package net.quaritor.snap.module.cordova.workflow;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.inject.Inject;

import app.businessdata.BusinessUserDetailResponse;
import app.room.entity.UserInfoEntity;
import app.session.SessionState;
import app.status.AppEnums;
import app.widget2.WidgetTypes;
import app.workflow.model.ApprovalRecord;
import app.workflow.model.RecordPage;
import app.workflow.model.WorkflowRequestParams;
import app.workflow.model2.WorkflowItemResponse;
import dialogs.DialogStyle;
import records.AppRecordData;
import preferences.AppSharedPreferences;
import userlist.UserListManager;
import callbacks.TrackRequestCallback;
import callbacks.WorkFlowActionCallBack;
import callbacks.WorkFlowApprovalCallBack;
import callbacks.WorkFlowDeleteRequestCallback;
import callbacks.WorkFlowGetRequestCallback;
import callbacks.GetRequestsCallback;
import callbacks.WorkFlowPushRequestCallback;
import callbacks.WorkFlowUpdateCallback;
import params.WorkFlowInboxParams;
import workflow.models.WorkflowTrackRequest;
import contract.ContractManager;
import sqlite.SqLiteContractManager;
import access.AccessType;
import room.entities.AppElementAccess;
import room.entities.BusinessAppPermissionViewInfo;
import app.records.AppDataContract;
import app.records.AppStore;
import app.records.RecordContract;
import app.records.RecordDeleteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppPermissionsViewInfoDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.module.businessappmodule.services.accesstype.BusinessAppAccessTypeExecutor;
import net.quaritor.snap.module.cordova.CordovaUtils;
import net.quaritor.snap.module.idplogin.IdpLoginCallback;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.BusinessAppFetchUserDetailsWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.workflow.inbox.ActionRequester;
import net.quaritor.snap.module.workflow.inbox.ApprovalsLoader;
import net.quaritor.snap.module.workflow.inbox.ItemsCallBack;
import net.quaritor.snap.module.workflow.parsers.WorkFlowRequestMapper;
import net.quaritor.snap.module.workflow.parsers.WorkFlowRequestParser;
import net.quaritor.snap.module.workflow.requests.WorkFlowDeleteRequest;
import net.quaritor.snap.module.workflow.requests.WorkFlowGetRequest;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.module.workflow.requests.WorkFlowTrackRequest;
import net.quaritor.snap.module.workflow.requests.WorkFlowUpdateRequest;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.AppTypeUtils;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NotificationUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.UiHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as interface between Workflow app and native app. All the required communication APIs can be handled
 * using this plugin.
 */
public class WorkflowFormPlugin extends CordovaPlugin implements AppMenuOptionSelectionCallback {
    /**
     * Callbacks through which the approvals list is told to refresh, keyed per environment and app.
     */
    private static Map<String, CallbackContext> refreshApprovalListCallbackContextMap = new ConcurrentHashMap<>();
    /**
     * Whether the approvals list view is visible, keyed per environment and app.
     * An entry is consumed when a workflow alert arrives, to decide whether a notification is shown.
     */
    private static Map<String, Boolean> visibleApprovalListViewsMap = new ConcurrentHashMap<>();
    /**
     * Action names matched case-insensitively in execute. The menu ids "deleteRecord" and
     * "editMyRequest" are never dispatched by execute; they are only compared in
     * onOptionMenuSelected. Note that the deleteRequest action, not deleteRecord, is what reaches
     * the local deleteRecord method.
     */
    private static final String ACTION_MENU_SELECTION_CALLBACK = "registerMenuSelectionCallback";
    private static final String ACTION_PUSH_RECORDS = "pushLocalRecordsToServer";
    private static final String ACTION_GET_REQUEST_FILTER_VIEWS = "getRequestFilterViews";
    private static final String ACTION_GET_DEFAULT_FILTER_VIEW = "getDefaultRequestFilter";
    private static final String LISTEN_FOR_APPROVAL_LIST_REFRESHING_REQUESTS = "listenForApprovalListRefreshingRequests";
    private static final String ACTION_IS_APPROVALS_LIST_VIEW_VISIBLE = "isApprovalsListViewVisible";
    private static final String ACTION_GET_SERVER_REQUEST_RECORDS = "getRequests";
    private static final String ACTION_GET_SERVER_REQUEST_RECORD = "getRequest";
    private static final String ACTION_GET_SERVER_REQUEST_RECORD_FOR_EDIT = "getRequestForEdit";
    private static final String ACTION_TRACK_REQUEST = "trackRequest";
    private static final String ACTION_DELETE_REQUEST = "deleteRequest";
    private static final String ACTION_DELETE_RECORD = "deleteRecord";
    private static final String ACTION_DELETE_BUSINESS_APP_RECORD = "deleteBusinessAppRecord";
    private static final String ACTION_GET_APPROVALS = "getApprovals";
    private static final String ACTION_RELEASE_RECORD = "releaseRecord";
    private static final String ACTION_GET_APPROVAL = "getApproval";
    private static final String ACTION_EDIT_RECORD = "editRecord";
    private static final String ACTION_EDIT_BUSINESS_RECORD = "editMyRequest";
    private static final String ACTION_ON_REQUEST = "actionRequest";




    /**
     * Error codes sent for local-record cases. getRequest sends MINUS_ONE after switching a local
     * ACTIVE record to EDITING, and MINUS_THREE after switching a DRAFT record to DRAFT_EDITING.
     * deleteBusinessAppRecord also sends MINUS_ONE when no entityId is given.
     */
    private static final int MINUS_ONE = -1;
    private static final int MINUS_THREE = -3;
    /**
     * Keys read from the JSON object passed as the first argument of most actions.
     */
    private static final String FORM_ID = "formId";
    private static final String WORK_FLOW_ITEM_TYPE_ID = "workFlowItemTypeId";
    private static final String WORK_FLOW_ITEM_SYS_ID = "workflowItemSysId";
    private static final String APP_VERSION = "appVersion";
    private static final String WORK_FLOW_VIEW_ID = "viewId";
    private static final String WORK_FLOW_ENTITY_ID = "entityId";
    private static final String WORK_FLOW_HEADER_STYLE = "headerStyle";



    /**
     * Set once in pluginInitialize, and only when the host activity is an AppActivity; otherwise
     * appId stays 0 and the rest stay null. Every request built in execute takes its app, device
     * and environment from these fields, never from the page's arguments.
     */
    private AppActivity context;
    private int appId;
    private String deviceId;
    private String parentId;
    /**
     * Held with keepCallback so that each later menu selection can be delivered to the same
     * JavaScript callback.
     */
    private CallbackContext appMenuSelectionCallback;
    private String environmentId;
    /**
     * The record last loaded by getRequestForEdit, in form-editing shape. It is written from a
     * thread-pool callback and read by editRecord, which deep-copies it as the pre-edit baseline
     * sent alongside the edited record.
     */
    private AppRecordData appRecordDataInEditMode;
    /**
     * Each field holds the most recent callback of its kind; a new request of the same kind
     * overwrites the previous one.
     */
    private WorkFlowApprovalCallBack workFlowApprovalCallBack;
    private WorkFlowUpdateCallback workFlowUpdateRequestCallBack;
    private WorkFlowDeleteRequestCallback workFlowDeleteRequestCallBack;
    private GetRequestsCallback workFlowGetRequestsCallBack;
    private WorkFlowGetRequestCallback workFlowGetRequestCallBack;

    /**
     * Filled by pluginInitialize through the ServiceLocator injector; Cordova calls
     * pluginInitialize before any execute, so these are set by the time actions arrive.
     */
    @Inject
    private MessengerUtils messengerUtils;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private GsonHelper gsonHelper;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private WorkFlowRequestParser workFlowLocalRecordParser;
    @Inject
    private WorkFlowRequestMapper workFlowServerRecordParser;
    @Inject
    private ActionRequester workFlowRequestActionExecutor;
    @Inject
    private WorkFlowSyncHandler workFlowSyncHandlerV1;
    @Inject
    private ApprovalsLoader approvalsLoader;
    @Inject
    private WorkFlowDeleteRequest workFlowDeleteRequestExecutor;
    @Inject
    private WorkFlowUpdateRequest workFlowUpdateRequestExecutor;
    @Inject
    private DialogHelper dialogHelper;
    @Inject
    private WorkFlowTrackRequest workFlowTrackRequestExecutor;
    @Inject
    private WorkFlowGetRequest workFlowGetRequestExecutor;
    @Inject
    private BusinessAppAccessTypeExecutor businessAppAccessTypeExecutor;
    @Inject
    private SqLiteContractManager sqLiteContractManager;
    @Inject
    private WorkflowPermissionsInfoDaoHelper workflowPermissionsInfoDaoHelper;
    @Inject
    private BusinessAppPermissionsViewInfoDaoHelper businessAppPermissionsViewInfoDaoHelper;
    @Inject
    private BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper;
    @Inject
    private AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;
    @Inject
    private BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper;
    @Inject
    private UserInfoDaoHelper userInfoDaoHelper;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    @Inject
    private ContractManager contractManager;
    @Inject
    private UserListManager userListManager;

    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private AppTypeUtils appTypeUtils;
    @Inject
    private IdpLoginHelper idpLoginHelper;
    @Inject
    private MultiAppsManager multiAppsManager;
    @Inject
    private NotificationUtils notificationUtils;

    /**
     * Dispatches each page action and always returns true, so Cordova never reports an action as
     * unknown; unmatched names simply get no reply. Two separate if-chains run in turn: the first
     * handles listener registration, the menu callback and pushing records, and the second the
     * rest. Because the names differ, an action matches at most one branch across both chains.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Without an AppActivity host the id fields were never filled, so the call returns at once
        // and the page gets no result.
        if(!(cordova.getActivity() instanceof AppActivity)) {
            return true;
        }

        // Only stores the callback, replacing any earlier one for the same environment and app;
        // nothing is sent now. refreshApprovalsList later sends OK with keepCallback through it.
        if(LISTEN_FOR_APPROVAL_LIST_REFRESHING_REQUESTS.equalsIgnoreCase(action)) {
            refreshApprovalListCallbackContextMap.put(CordovaUtils.Companion.getCallbackContextMapKey(
                    context.getEnvironmentId(), String.valueOf(context.getAppId())), callbackContext);
        } else if(ACTION_MENU_SELECTION_CALLBACK.equalsIgnoreCase(action)) {
            // An OK with keepCallback confirms registration and keeps the JavaScript callback
            // alive for later onOptionMenuSelected results.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(true);
            appMenuSelectionCallback = callbackContext;
            callbackContext.sendPluginResult(pluginResult);
            ((AppActivity) cordova.getActivity()).setAppMenuSelectionCallback(this);
            ((AppDataContract)getAppDataDaoHelper(deviceId)).refreshAppRecords(deviceId, appId, environmentId);
            workFlowSyncHandlerV1.syncSpecificAppWithService(deviceId, appId, environmentId);
        } else if (ACTION_PUSH_RECORDS.equalsIgnoreCase(action)) {
            // Pushing touches the database and the network, so it runs on the thread pool rather
            // than the thread that called execute.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    pushWorkFlowRecords(callbackContext, args);
                }
            });
        }

        // A record present in the local store wins over the server: when found, no server call is
        // made and the record is locked for editing through its status instead.
        if(ACTION_GET_SERVER_REQUEST_RECORD.equalsIgnoreCase(action)) {
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String formId = requestObj.optString(FORM_ID);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            // optString with a null fallback gives null when the key is absent, so the entityId
            // check below can skip the access lookup; keys read without a fallback become ""
            // instead.
            String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
            String viewId = requestObj.optString(WORK_FLOW_VIEW_ID, null);

            AppDataContract appStore = (AppDataContract)getAppDataDaoHelper(deviceId);
            AppRecordData appRecordData = appStore.findAppRecord(String.valueOf(appId), environmentId, deviceId, workflowItemSysId);
            if(appRecordData == null) {
                final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
                workFlowRequestsParams.setAppId(appId);
                workFlowRequestsParams.setDeviceId(deviceId);
                workFlowRequestsParams.setEnvironmentId(environmentId);
                workFlowRequestsParams.setFormId(formId);
                workFlowRequestsParams.setAppVersion(appVersion);
                workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
                workFlowRequestsParams.setWorkflowItemSysId(workflowItemSysId);


                workFlowRequestsParams.setEntityId(entityId);
                workFlowRequestsParams.setViewId(viewId);
                // The access type comes from the local element-access table; fromValue maps the
                // stored value to an AccessType and getValue maps it back for the params.
                if(entityId != null) {
                    AppElementAccess accessInfo = appElementsAccessTypeDaoHelper
                            .getElementAccess(deviceId, appId, entityId);
                    workFlowRequestsParams.setAccessType(AccessType.Companion.fromValue(accessInfo.getAccessType())
                            .getValue());
                }


                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (globalSettingsManager.isNetworkAvailable()) {
                            // The callback is both stored in the shared field and captured
                            // locally. On success the server data becomes an ApprovalRecord
                            // carrying the server's edit and delete permission flags.
                            // isAppAccessible is checked even on success, so a user whose
                            // permissions were removed gets an error reply, with the code the
                            // executor passed, plus the revoked-access dialog.
                            final WorkFlowGetRequestCallback getRequestCallBack = workFlowGetRequestCallBack = new WorkFlowGetRequestCallback() {
                                @Override
                                public void onGetRequestResult(WorkflowItemResponse workFlowGetRequest, boolean success, int errorCode) {
                                    if (success && isAppAccessible(workFlowRequestsParams)) {
                                        ApprovalRecord retrievedRecord = workFlowServerRecordParser
                                                .toWorkFlowRequest(workFlowGetRequest.getData(), workFlowGetRequest.getData().hasEditPermission(),
                                                        workFlowGetRequest.getData().hasDeletePermission());
                                        callbackContext.success(gsonHelper.toJson(retrievedRecord));
                                    } else {
                                        callbackContext.error(errorCode);
                                        handleWorkFlowErrors(errorCode);
                                    }
                                }
                            };
                            workFlowGetRequestExecutor.get(workFlowRequestsParams, getRequestCallBack);
                        } else {
                            // 1009 is the code every offline branch in this class sends;
                            // handleWorkFlowErrors shows nothing for it.
                            callbackContext.error(1009);
                        }
                    }
                });

            } else {
                // Lock transitions for a locally stored record: ACTIVE becomes EDITING with error
                // MINUS_ONE, and DRAFT becomes DRAFT_EDITING with error MINUS_THREE. releaseRecord
                // reverses both. Other statuses are left as they are and get no reply.
                int status = appRecordData.getStatusId();
                if (status == AppEnums.AppStatus.ACTIVE.getId()) {
                    appRecordData.setStatusId(AppEnums.AppStatus.EDITING.getId());
                    appStore.saveAppRecord(appRecordData, deviceId);
                    callbackContext.error(MINUS_ONE);
                } else if (status == AppEnums.AppStatus.DRAFT.getId()){
                    appRecordData.setStatusId(AppEnums.AppStatus.DRAFT_EDITING.getId());
                    appStore.saveAppRecord(appRecordData, deviceId);
                    callbackContext.error(MINUS_THREE);
                }
            }

        } else if(ACTION_GET_SERVER_REQUEST_RECORD_FOR_EDIT.equalsIgnoreCase(action)) {
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String formId = requestObj.optString(FORM_ID);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            String viewId = requestObj.optString(WORK_FLOW_VIEW_ID, null);
            String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
            String headerStyle = requestObj.optString(WORK_FLOW_HEADER_STYLE, null);


            // Unlike getRequest, entityId is set on the params only when present, and headerStyle
            // is passed through.
            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            if(entityId != null) {
                AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(
                        deviceId, appId, entityId);
                workFlowRequestsParams.setAccessType(
                        AccessType.Companion.fromValue(accessInfo.getAccessType()).getValue());
                workFlowRequestsParams.setEntityId(entityId);
            }
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setAppVersion(appVersion);
            workFlowRequestsParams.setFormId(formId);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setWorkflowItemSysId(workflowItemSysId);
            workFlowRequestsParams.setViewId(viewId);
            workFlowRequestsParams.setHeaderStyle(headerStyle);

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Unlike getRequest, the callback is built before the network is
                    // checked. Its result is kept in appRecordDataInEditMode for a later
                    // editRecord.
                    final WorkFlowGetRequestCallback getRequestCallBack = workFlowGetRequestCallBack = new WorkFlowGetRequestCallback() {
                        @Override
                        public void onGetRequestResult(WorkflowItemResponse workFlowGetRequest, boolean success, int errorCode) {
                            if (success && isAppAccessible(workFlowRequestsParams)) {
                                // Shapes the server data for form editing with the request params,
                                // and keeps it for a later editRecord.
                                appRecordDataInEditMode = workFlowServerRecordParser
                                        .toAppRecordData(workFlowGetRequest.getData(), workFlowRequestsParams);
                                callbackContext.success(gsonHelper.toJson(appRecordDataInEditMode));
                            } else {
                                callbackContext.error(errorCode);
                                handleWorkFlowErrors(errorCode);
                            }
                        }
                    };
                    if (globalSettingsManager.isNetworkAvailable()) {
                        workFlowGetRequestExecutor.get(workFlowRequestsParams, getRequestCallBack);
                    } else {
                        callbackContext.error(1009);
                    }
                }
            });


        } else if(ACTION_GET_SERVER_REQUEST_RECORDS.equalsIgnoreCase(action)) {
            // Lists requests by combining server results with records held locally, which serve as
            // the fallback when the server fails or the device is offline.
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String formId = requestObj.optString(FORM_ID);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String viewId = requestObj.optString(WORK_FLOW_VIEW_ID);
            String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
            // Sort, label, class, key and search values are forwarded unchanged in the params.
            String sortExpressionId = requestObj.optString("sortExpressionId");
            String draftLabel = requestObj.optString("draftLabel");
            String draftClass = requestObj.optString("draftClass");
            String queuedLabel = requestObj.optString("queuedLabel");
            String queuedClass = requestObj.optString("queuedClass");
            String workFlowKey = requestObj.optString("workFlowKey");
            final String searchText = requestObj.optString("searchText");

            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            if(entityId != null) {
                AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(
                        deviceId, appId, entityId);
                workFlowRequestsParams.setAccessType(AccessType.Companion.fromValue(accessInfo.getAccessType()).getValue());
            }
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setAppVersion(appVersion);
            workFlowRequestsParams.setFormId(formId);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setSortExpressionId(sortExpressionId);
            workFlowRequestsParams.setViewId(viewId);
            workFlowRequestsParams.setDraftLabel(draftLabel);
            workFlowRequestsParams.setDraftClass(draftClass);
            workFlowRequestsParams.setQueuedLabel(queuedLabel);
            workFlowRequestsParams.setQueuedClass(queuedClass);
            workFlowRequestsParams.setQueuedClass(queuedClass);
            workFlowRequestsParams.setWorkFlowKey(workFlowKey);
            workFlowRequestsParams.setSearchText(searchText);
            workFlowRequestsParams.setEntityId(entityId);

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Local records are read before the network check so that they are ready both
                    // as the failure fallback and as input to itemsCallBack, which receives them
                    // together with the search text.
                    final List<ApprovalRecord> localStructureList = getLocalRecords(workFlowRequestsParams);
                    ItemsCallBack itemsCallBack;
                    if (globalSettingsManager.isNetworkAvailable()) {
                        // The items loader is chosen by the contract manager for this app's device
                        // and environment.
                        itemsCallBack = contractManager.getItemsCallBack(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(),
                                workFlowRequestsParams.getEnvironmentId());
                        workFlowGetRequestsCallBack = new GetRequestsCallback() {
                            @Override
                            public void onGetRequestsResult(String result, boolean success, int errorCode) {
                                // On success the server's result string is passed to the page
                                // unchanged.
                                if (success && isAppAccessible(workFlowRequestsParams)) {
                                    callbackContext.success(result);
                                } else {
                                    // A failure still answers with local records when there are
                                    // any, yet handleWorkFlowErrors runs either way. Example: a
                                    // 899 failure with two local drafts returns those two drafts
                                    // and also shows the generic error toast.
                                    if (!localStructureList.isEmpty()) {
                                        int contractVersion = contractManager.getContractVersion(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(),
                                                workFlowRequestsParams.getEnvironmentId());
                                        // Apps before contract version 11 read a bare JSON array,
                                        // as the GET items request gives; from 11 on the same
                                        // local list is wrapped in a RecordPage object, as the
                                        // paged POST request gives.
                                        if (contractVersion < 11) {
                                            callbackContext.success(gsonHelper.toJson(localStructureList));
                                        } else {
                                            RecordPage recordPage = new RecordPage();
                                            recordPage.setRecords(localStructureList);
                                            callbackContext.success(gsonHelper.toJson(recordPage));
                                        }
                                    } else {
                                        callbackContext.error(errorCode);
                                    }
                                    handleWorkFlowErrors(errorCode);
                                }
                            }
                        };
                        itemsCallBack.onItemsLoaded(workFlowRequestsParams, workFlowGetRequestsCallBack, searchText, localStructureList);

                    } else {
                        // Offline, only an unfiltered list can be served from
                        // local data. Any non-empty search text, or an empty local list, yields
                        // error 1009. optString yields "" when searchText is absent.
                        if(searchText.isEmpty()) {
                            if(!localStructureList.isEmpty()) {
                                int contractVersion = contractManager.getContractVersion(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(),
                                        workFlowRequestsParams.getEnvironmentId());
                                // Same contract-version split as the online fallback, so offline
                                // pages get the shape they expect.
                                if (contractVersion < 11) {
                                    callbackContext.success(gsonHelper.toJson(localStructureList));
                                } else {
                                    RecordPage recordPage = new RecordPage();
                                    recordPage.setRecords(localStructureList);
                                    callbackContext.success(gsonHelper.toJson(recordPage));
                                }
                            } else {
                                callbackContext.error(1009);
                            }
                        } else {
                            callbackContext.error(1009);
                        }
                    }
                }
            });
        } else if(ACTION_RELEASE_RECORD.equalsIgnoreCase(action)) {
            // Undoes the lock taken by getRequest: EDITING goes back to ACTIVE and DRAFT_EDITING
            // back to DRAFT. A missing record or any other status is left alone, and the page is
            // always told success.
            JSONObject requestObj = args.optJSONObject(0);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            AppDataContract appStore = (AppDataContract)getAppDataDaoHelper(deviceId);
            AppRecordData appRecordData = appStore.findAppRecord(String.valueOf(appId), environmentId, deviceId, workflowItemSysId);
            if (appRecordData != null) {
                int status = appRecordData.getStatusId();
                if (status == AppEnums.AppStatus.EDITING.getId()) {
                    appRecordData.setStatusId(AppEnums.AppStatus.ACTIVE.getId());
                    appStore.saveAppRecord(appRecordData, deviceId);
                } else if (status == AppEnums.AppStatus.DRAFT_EDITING.getId()){
                    appRecordData.setStatusId(AppEnums.AppStatus.DRAFT.getId());
                    appStore.saveAppRecord(appRecordData, deviceId);
                }
            }
            callbackContext.success();

        } else if (ACTION_GET_APPROVALS.equalsIgnoreCase(action)) {
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String formId = requestObj.optString(FORM_ID);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String viewId = requestObj.optString(WORK_FLOW_VIEW_ID);
            String sortExpressionId = requestObj.optString("sortExpressionId");
            String searchText = requestObj.optString("searchText");
            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();

            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setAppVersion(appVersion);
            workFlowRequestsParams.setFormId(formId);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setSortExpressionId(sortExpressionId);
            workFlowRequestsParams.setViewId(viewId);
            workFlowRequestsParams.setSearchText(searchText);

            // Checked on the calling thread before queuing, so offline calls fail at once without
            // using a pool thread.
            if(!globalSettingsManager.isNetworkAvailable()) {
                callbackContext.error(1009);
                return true;
            }

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    getAllApprovals(callbackContext, workFlowRequestsParams);
                }
            });


        } else if(ACTION_GET_APPROVAL.equalsIgnoreCase(action)) {
            // The network is checked before the arguments are even read.
            if(!globalSettingsManager.isNetworkAvailable()) {
                callbackContext.error(1009);
                return true;
            }
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String formId = requestObj.optString(FORM_ID);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            String workflowApprovalSysId = requestObj.optString("workflowApprovalSysId");


            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setAppVersion(appVersion);
            workFlowRequestsParams.setFormId(formId);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setWorkflowItemSysId(workflowItemSysId);
            workFlowRequestsParams.setWorkflowApprovalSysId(workflowApprovalSysId);

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    getApprovalDetails(callbackContext, workFlowRequestsParams);
                }
            });
        }
        else if(ACTION_EDIT_RECORD.equalsIgnoreCase(action)) {
            // Submits an edited record to the server together with a copy of the record as
            // getRequestForEdit loaded it.
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String formId = requestObj.optString(FORM_ID);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
            // formData is the JSON of an AppRecordData. The app version from the request
            // overwrites the one in its meta info.
            String gsonString = requestObj.optString("formData");
            boolean isApprover = requestObj.optBoolean("isApprover", false);
            String viewId = requestObj.optString(WORK_FLOW_VIEW_ID, null);

            if(!globalSettingsManager.isNetworkAvailable()) {
                callbackContext.error(1009);
                return true;
            }

            final AppRecordData appRecordDataUpdated = gsonHelper.fromJson(gsonString, AppRecordData.class);
            appRecordDataUpdated.getMetaInfo().setAppVersion(appVersion);
            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            // Private is the default when no entityId is sent, which lets user-list and group-list
            // widgets be updated below.
            AccessType accessType = AccessType.Private;
            if(entityId != null) {
                AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(
                        deviceId, appId, entityId);
                accessType = AccessType.Companion.fromValue(accessInfo.getAccessType());
                workFlowRequestsParams.setAccessType(accessType.getValue());
            }
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setAppVersion(appVersion);
            workFlowRequestsParams.setFormId(formId);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setWorkflowItemSysId(workflowItemSysId);
            workFlowRequestsParams.setEntityId(entityId);
            workFlowRequestsParams.setViewId(viewId);

            // Deep copy of the record as it was loaded for editing
            String json = gsonHelper.toJson(appRecordDataInEditMode);
            // The submit runs later on a pool thread, so it gets its own copy of the baseline
            // rather than the object held in the shared field.
            final AppRecordData appRecordDataInEditModeCopy = gsonHelper.fromJson(json, AppRecordData.class);

            // For private access only, each user-list or group-list widget of the edited record
            // goes through userListManager before the record is submitted.
            for(WidgetData widgetData : appRecordDataUpdated.getWidgets()) {
                if((WidgetTypes.WidgetType.USER_LIST.getValue().equalsIgnoreCase(widgetData.getWidgetType()) ||
                        WidgetTypes.WidgetType.GROUP_LIST.getValue().equalsIgnoreCase(widgetData.getWidgetType()))
                        && accessType == AccessType.Private) {
                    userListManager.updateUserList(deviceId, widgetData, appRecordDataUpdated);
                }
            }
            // Built on the calling thread and stored in the shared field before the submit is
            // queued.
            final WorkFlowUpdateCallback updateCallBack = workFlowUpdateRequestCallBack = new WorkFlowUpdateCallback() {
                @Override
                public void onUpdateWorkFlowRequestResult(boolean success, int errorCode) {
                    if (success && isAppAccessible(workFlowRequestsParams)) {
                        callbackContext.success();
                    } else {
                        callbackContext.error(errorCode);
                        handleWorkFlowErrors(errorCode);
                    }
                }
            };

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The executor receives the edited record, the baseline copy and whether the
                    // user acts as approver.
                    workFlowUpdateRequestExecutor.submitUpdate(workFlowRequestsParams, appRecordDataUpdated, appRecordDataInEditModeCopy, updateCallBack, isApprover);
                }
            });

        } else if(ACTION_ON_REQUEST.equalsIgnoreCase(action)) {
            // Performs an approval action on an inbox item; the parameters use WorkFlowInboxParams
            // instead of WorkflowRequestParams.
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            String actionName = requestObj.optString("action");
            String comments = requestObj.optString("comments");
            // updates defaults to 0 and the signature path to "" when the page omits them.
            int updates = requestObj.optInt("updates", 0);
            String workflowApprovalSysId = requestObj.optString("workflowApprovalSysId");
            String signatureFilePath = requestObj.optString("actionSignatureAssetUrl", "");

            final WorkFlowInboxParams workFlowInboxParams = new WorkFlowInboxParams();
            workFlowInboxParams.setAppId(appId);
            workFlowInboxParams.setDeviceId(deviceId);
            workFlowInboxParams.setEnvironmentId(environmentId);
            workFlowInboxParams.setAppVersion(appVersion);
            workFlowInboxParams.setItemTypeId(workFlowItemTypeId);
            workFlowInboxParams.setWorkflowItemSysId(workflowItemSysId);
            workFlowInboxParams.setAction(actionName);
            workFlowInboxParams.setUpdates(updates);
            workFlowInboxParams.setComments(comments);
            workFlowInboxParams.setWorkflowApprovalSysId(workflowApprovalSysId);
            workFlowInboxParams.setActionSignatureAssetUrl(signatureFilePath);

            if(!globalSettingsManager.isNetworkAvailable()) {
                callbackContext.error(1009);
                return true;
            }
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    workFlowRequestActionExecutor.requestAction(workFlowInboxParams, new WorkFlowActionCallBack() {
                        @Override
                        public void onRequestActionResult(boolean success, int errorCode) {
                            // Access is checked with the plugin's own ids, because the inbox
                            // params are not WorkflowRequestParams. The local signature file is
                            // deleted only after a successful action, so after a failure it is
                            // still there for a retry.
                            if (success && isAppAccessibleForApprovalActions()) {
                                File signatureFile = new File(workFlowInboxParams.getSignatureFilePath());
                                if (signatureFile.exists()) {
                                    signatureFile.delete();
                                }
                                callbackContext.success();
                            } else {
                                callbackContext.error(errorCode);
                                handleWorkFlowErrors(errorCode);
                            }
                        }
                    });
                }
            });

        } else if(ACTION_TRACK_REQUEST.equalsIgnoreCase(action)) {
            // Fetches the tracking history of a request; the network is checked on the calling
            // thread before queuing.
            JSONObject requestObj = args.optJSONObject(0);
            String appVersion = requestObj.optString(APP_VERSION);
            String workFlowItemTypeId = requestObj.optString(WORK_FLOW_ITEM_TYPE_ID);
            String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
            String headerStyle = requestObj.optString(WORK_FLOW_HEADER_STYLE);
            String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
            String viewId = requestObj.optString(WORK_FLOW_VIEW_ID, null);

            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            if(entityId != null) {
                AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(
                        deviceId, appId, entityId);
                workFlowRequestsParams.setAccessType(
                        AccessType.Companion.fromValue(accessInfo.getAccessType()).getValue());
            }
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setAppVersion(appVersion);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setWorkflowItemSysId(workflowItemSysId);
            workFlowRequestsParams.setEntityId(entityId);
            workFlowRequestsParams.setHeaderStyle(headerStyle);
            workFlowRequestsParams.setViewId(viewId);


            if(globalSettingsManager.isNetworkAvailable()) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        workFlowTrackRequestExecutor.trackRequest(workFlowRequestsParams, new TrackRequestCallback() {
                            @Override
                            public void onGetTrackRequestResult(WorkflowTrackRequest workflowTrackRequestResponse, boolean success, int errorCode) {
                                if (success && isAppAccessible(workFlowRequestsParams)) {
                                    // Only the data part of the tracking response is serialized
                                    // for the page.
                                    callbackContext.success(gsonHelper.toJson(workflowTrackRequestResponse.getData()));
                                } else {
                                    callbackContext.error(errorCode);
                                    handleWorkFlowErrors(errorCode);
                                }
                            }
                        });
                    }
                });

            } else {
                callbackContext.error(1009);
            }

        } else if(ACTION_DELETE_REQUEST.equalsIgnoreCase(action)) {
            // Deletes locally only, with no server call, through deleteRecord.
            deleteRecord(callbackContext, args);
        }
        else if (ACTION_GET_DEFAULT_FILTER_VIEW.equalsIgnoreCase(action)) {
            getDefaultFilterView(callbackContext, args);
        } else if (ACTION_GET_REQUEST_FILTER_VIEWS.equalsIgnoreCase(action)) {
            getRequestFilterViews(callbackContext, args);
        } else if(ACTION_DELETE_BUSINESS_APP_RECORD.equalsIgnoreCase(action)) {
            deleteBusinessAppRecord(callbackContext, args);
        } else if (ACTION_IS_APPROVALS_LIST_VIEW_VISIBLE.equalsIgnoreCase(action)) {
            // The arguments are environment id, app id and a visibility flag, keyed in the same
            // order consumeApprovalsListVisibility uses. getString throws JSONException out of
            // execute when either id is missing, while a missing flag reads as false.
            visibleApprovalListViewsMap.put(CordovaUtils.Companion.getCallbackContextMapKey(
                    args.getString(0), args.getString(1)), args.optBoolean(2));

        }
        return true;
    }
    /**
     * Deletes on the server a record that is not in the local store. The item type comes from the
     * key "itemTypeId", and an entityId is required for the access lookup. Success and failure
     * reach the page directly, without the access check or handleWorkFlowErrors that other server
     * actions use.
     */
    private void deleteBusinessAppRecord(CallbackContext callbackContext, JSONArray args) {
        JSONObject requestObj = args.optJSONObject(0);
        String appVersion = requestObj.optString(APP_VERSION);
        String formId = requestObj.optString(FORM_ID);
        String workFlowItemTypeId = requestObj.optString("itemTypeId");
        String workflowItemSysId = requestObj.optString(WORK_FLOW_ITEM_SYS_ID);
        String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
        String viewId = requestObj.optString(WORK_FLOW_VIEW_ID, null);

        AppDataContract appStore = (AppDataContract)getAppDataDaoHelper(deviceId);
        AppRecordData appRecordData = appStore.findAppRecord(String.valueOf(appId), environmentId, deviceId, workflowItemSysId);
        // A record found locally ends the call here, before any server request is built.
        if(appRecordData != null) {
            return;
        }
        final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
        workFlowRequestsParams.setAppId(appId);
        workFlowRequestsParams.setDeviceId(deviceId);
        workFlowRequestsParams.setEnvironmentId(environmentId);
        workFlowRequestsParams.setFormId(formId);
        workFlowRequestsParams.setAppVersion(appVersion);
        workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
        workFlowRequestsParams.setWorkflowItemSysId(workflowItemSysId);

        workFlowRequestsParams.setEntityId(entityId);
        workFlowRequestsParams.setViewId(viewId);
        if(entityId == null) {
            callbackContext.error(MINUS_ONE);
            return;
        }

        AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(deviceId, appId, entityId);
        workFlowRequestsParams.setAccessType(AccessType.Companion.fromValue(accessInfo.getAccessType()).getValue());


        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (globalSettingsManager.isNetworkAvailable()) {
                    workFlowDeleteRequestCallBack = new WorkFlowDeleteRequestCallback() {
                        @Override
                        public void onDeleteRequestResult(boolean success, int errorCode) {
                            if (success) {
                                callbackContext.success();
                            } else {
                                callbackContext.error(errorCode);
                            }
                        }
                    };
                    workFlowDeleteRequestExecutor.delete(workFlowRequestsParams, workFlowDeleteRequestCallBack);
                } else {
                    callbackContext.error(1009);
                }
            }
        });
    }

    /**
     * The first argument is one sys id string. Its app and asset records are removed from the
     * local store and success is reported at once, without reaching the server.
     */
    private void deleteRecord(CallbackContext callbackContext, JSONArray args) {
        List<String> workFlowSysIds = new ArrayList<>();
        workFlowSysIds.add(args.optString(0));
        RecordDeleteHelper recordDeleteHelper = (RecordDeleteHelper) getDeleteRecordDaoHelper(deviceId);
        recordDeleteHelper.deleteAppAndAssetRecords(String.valueOf(appId), environmentId, deviceId, workFlowSysIds);
        callbackContext.success();
    }

    /**
     * Lists the filter views the page may offer. Public access returns only the access type.
     * Private access returns the views granted to the user's environment roles, de-duplicated by
     * view id. getString throws JSONException when entityId is absent.
     */
    private void getRequestFilterViews(CallbackContext callbackContext, JSONArray args) throws JSONException {
        String entityId = ((JSONObject)args.get(0)).getString(WORK_FLOW_ENTITY_ID);
        AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(deviceId, appId, entityId);
        AccessType accessType = AccessType.Companion.fromValue(accessInfo.getAccessType());
        if (AccessType.Public == accessType) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accessType", AccessType.Public.getValue());
                callbackContext.success(jsonObject);
                return;
            } catch (JSONException e) {
                Logger.logException("[WorkflowFormPlugin][getRequestFilterViews] error:", e);
                return;
            }
        }
        // The user's roles in this app and environment select which permission views apply.
        List<Integer> environmentRoles = businessAppEnvironmentRolesEntityDaoHelper
                .getEnvironmentRoles(deviceId, Integer.toString(appId), environmentId);
        List<BusinessAppPermissionViewInfo> businessAppPermissionViewInfos = businessAppPermissionsViewInfoDaoHelper
                .getPermissionViews(deviceId, entityId, environmentRoles);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessType", AccessType.Private.getValue());
            Set<String> viewIdsSet = new HashSet<>();
            JSONArray jsonArray = new JSONArray();
            // Several roles may grant the same view; the first row for a view id supplies its
            // isDefault and order. Example: rows V1 (order 2), V2, V1 (order 5) yield V1 with
            // order 2, then V2.
            for (int i = 0; i < businessAppPermissionViewInfos.size(); i++) {
                JSONObject viewJson = new JSONObject();
                String viewId = businessAppPermissionViewInfos.get(i).getViewId();
                if (!viewIdsSet.contains(viewId)) {
                    viewIdsSet.add(viewId);
                    viewJson.put(WORK_FLOW_VIEW_ID, viewId);
                    viewJson.put("isDefault", businessAppPermissionViewInfos.get(i).isDefault());
                    viewJson.put("order", businessAppPermissionViewInfos.get(i).getOrderBy());
                    jsonArray.put(viewJson);
                }
            }
            jsonObject.put("filters", jsonArray);
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            Logger.logException("[WorkflowFormPlugin][getRequestFilterViews] error:", e);
        }
    }

    /**
     * Same public and private split as getRequestFilterViews, but returns only the default view id
     * for the user's roles under the key filterId.
     */
    private void getDefaultFilterView(CallbackContext callbackContext, JSONArray args) throws JSONException {
        String entityId = args.getJSONObject(0).getString(WORK_FLOW_ENTITY_ID);
        AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(deviceId, appId, entityId);
        AccessType accessType = AccessType.Companion.fromValue(accessInfo.getAccessType());
        if (AccessType.Public == accessType) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accessType", AccessType.Public.getValue());
                callbackContext.success(jsonObject);
                return;
            } catch (JSONException e) {
                Logger.logException("[WorkflowFormPlugin][getDefaultFilterView] error:", e);
                return;
            }
        }
        List<Integer> environmentRoles = businessAppEnvironmentRolesEntityDaoHelper
                .getEnvironmentRoles(deviceId, Integer.toString(appId), environmentId);
        String defaultViewId = businessAppPermissionsViewInfoDaoHelper.getDefaultViewId(deviceId, entityId, environmentRoles);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessType", AccessType.Private.getValue());
            jsonObject.put("filterId", defaultViewId);
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            Logger.logException("[WorkflowFormPlugin][getDefaultFilterView] error:", e);
        }
    }

    /**
     * Unsubscribes the alert listener registered in pluginInitialize, so a destroyed plugin no
     * longer receives workflow alerts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        messengerUtils.unsubscribe(messageSubscriber);
    }

    /**
     * The loader comes from the contract manager for this app. The payload is passed through
     * unchanged, with no access check; on failure the error handler runs before the page is told.
     */
    private void getAllApprovals(final CallbackContext callbackContext,
                                 final WorkflowRequestParams workFlowRequestsParams) {
        contractManager.getRequestsLoader(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(),
                workFlowRequestsParams.getEnvironmentId()).requestApprovals(workFlowRequestsParams,
                (payload, success, errorCode) -> {
                    if(success) {
                        callbackContext.success(payload);
                    } else {
                        handleWorkFlowErrors(errorCode);
                        callbackContext.error(errorCode);
                    }
                });

    }

    /**
     * The callback is stored in the shared field. Approval details are converted with edit and
     * delete permission both false, so they are never offered for editing or deleting.
     */
    private void getApprovalDetails(final CallbackContext callbackContext, final WorkflowRequestParams workFlowRequestsParams) {
        workFlowApprovalCallBack = (payload, success, errorCode) -> {
            if (success && isAppAccessible(workFlowRequestsParams)) {
                ApprovalRecord retrievedRecord = workFlowServerRecordParser
                        .toWorkFlowRequest(payload.getData(), false, false);
                callbackContext.success(gsonHelper.toJson(retrievedRecord));
            } else {
                callbackContext.error(errorCode);
                handleWorkFlowErrors(errorCode);
            }

        };

        approvalsLoader.loadApprovals(workFlowRequestsParams, workFlowApprovalCallBack);
    }

    /**
     * Pushes this app's local records to the service. Owner filter: with no entityId, or with
     * private access, the current user's sys id is used when a user is stored; public access sends
     * null.
     */
    private void pushWorkFlowRecords(CallbackContext callbackContext, JSONArray args) {
        try {
            // App name and version come from the stored app config, not from the page's arguments
            // as in the other actions.
            final AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
            final String appName = appConfigInfo.getAppName();
            final JSONObject requestObj = (JSONObject) args.get(0);
            final String formId = requestObj.optString(FORM_ID, "");
            final String workFlowItemTypeId = requestObj.optString("itemTypeId", "");
            final String entityId = requestObj.optString(WORK_FLOW_ENTITY_ID, null);
            UserInfoEntity currentUserInfo = userInfoDaoHelper.getUserInfo(deviceId);
            final WorkflowRequestParams workFlowRequestsParams = new WorkflowRequestParams();
            if (entityId == null) {
                if (currentUserInfo != null) {
                    workFlowRequestsParams.setUserSysId(currentUserInfo.getSysId());
                }
            } else {
                AppElementAccess accessInfo = appElementsAccessTypeDaoHelper.getElementAccess(deviceId, appId, entityId);
                AccessType accessType = AccessType.Companion.fromValue(accessInfo.getAccessType());
                if (AccessType.Public == accessType) {
                    workFlowRequestsParams.setUserSysId(null);
                } else if (currentUserInfo != null) {
                    workFlowRequestsParams.setUserSysId(currentUserInfo.getSysId());
                }
            }
            workFlowRequestsParams.setAppId(appId);
            workFlowRequestsParams.setDeviceId(deviceId);
            workFlowRequestsParams.setAppVersion(appConfigInfo.getAppVersion());
            workFlowRequestsParams.setEnvironmentId(environmentId);
            workFlowRequestsParams.setWorkFlowItemTypeId(workFlowItemTypeId);
            workFlowRequestsParams.setAppName(appName);
            workFlowRequestsParams.setFormId(formId);
            workFlowRequestsParams.setEntityId(entityId);

            // Success ignores isNothingToSync and always sends a plain OK.
            workFlowSyncHandlerV1.initiateSyncWithService(workFlowRequestsParams, new WorkFlowPushRequestCallback() {
                @Override
                public void onSuccess(boolean isNothingToSync) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(pluginResult);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Logger.logError("[WorkFlowFormPlugin][doInBackground] workflow replication state to complete "
                            + workFlowRequestsParams);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message);
                    callbackContext.sendPluginResult(pluginResult);
                    // Offline (1009) shows a toast that the record was saved offline rather than
                    // going through handleWorkFlowErrors; every other code goes through it.
                    if (errorCode == 1009) {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uiHelper.showToast(cordova.getActivity().getString(R.string.wf_record_offline_save),
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    } else {
                        handleWorkFlowErrors(errorCode);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.logException("[WorkFlowFormPlugin][doInBackground] error ", e);
        }

    }

    /**
     * Maps server error codes to user-facing reactions. It posts to the UI thread because callers
     * are pool-thread callbacks and every reaction touches views or activities. 401 and 492 both
     * log out, 403 shows access revoked, 701 and 901 both show the incompatible-app dialog, and
     * listed silent codes do nothing. Any code not listed shows the server-down toast.
     */
    private void handleWorkFlowErrors(final int errorCode) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    case 401:
                    case 492:
                        idpLogout();
                        break;
                    case 403:
                        displayAppAccessRevokedDialog();
                        break;
                    case 701:
                    case 901:
                        handleNotLatestLegacy();
                        break;
                    case 920:
                        handleAccessTypeChanged();
                        break;
                    case 899:
                        uiHelper.showToastResource(R.string.something_err, Toast.LENGTH_LONG);
                        break;
                    case 404:
                        uiHelper.showToastWithDuration(context.getString(R.string.wf_record_not_found), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                        break;
                    case 916:
                        uiHelper.showToastWithDuration(context.getString(R.string.wf_data_migration_in_progress), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                        break;
                    case 1101:
                        uiHelper.showToast(context.getString(R.string.wf_action_signature_upload_failed), Toast.LENGTH_SHORT);
                        break;
                    case 101:
                        uiHelper.showToastResource(R.string.storage_limit_exceeded_text, Toast.LENGTH_LONG);
                        break;
                    // These errors are not shown to the user
                    case 902:
                    case 903:
                    case 905:
                    case 906:
                    case 907:
                    case 908:
                    case 909:
                    case 910:
                    case 915:
                    case 1009:
                        break;
                    default:
                        uiHelper.showToastResource(R.string.wf_approval_server_down, Toast.LENGTH_LONG);
                        break;
                }

            }
        });
    }

    /**
     * Runs on the UI thread from handleWorkFlowErrors. It logs the event and re-fetches access
     * types before showing the dialog. OK closes all business and workflow app sessions, sets the
     * active-tenant flag and restarts the catalogue as a fresh task.
     */
    private void handleAccessTypeChanged() {
        writeEventLogAccessTypeChanged();
        fetchAccessType();
        dialogHelper.showType2Dialog(context, R.drawable.ic_warning,
                context.getString(R.string.permission_denied_dialog_access_type_title),
                context.getString(R.string.permission_denied_dialog_access_type_body),
                context.getString(R.string.button_ok),
                0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAllNonStandardApps();
                        PreferenceUtils.getPreferences(cordova.getActivity()).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
                        Intent intent = new Intent(cordova.getActivity(), CatalogueActivity.class);
                        intent.putExtra("action", "actionHandleAccessTypeChanged");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                }, 0, DialogStyle.DEFAULT);
    }

    private void fetchAccessType() {
        businessAppAccessTypeExecutor.fetch(deviceId);
    }

    /**
     * OK removes this app from the running apps.
     */
    private void handleNotLatestLegacy() {
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiAppsManager.removeApp(deviceId, appId, environmentId);
            }
        };
        dialogHelper.showType2Dialog(cordova.getActivity(), R.drawable.ic_download,
                cordova.getActivity().getString(R.string.web_app_not_compatible_title),
                cordova.getActivity().getString(R.string.web_app_not_compatible_messge_wf),
                cordova.getActivity().getString(R.string.button_ok),
                0, positiveButtonClickListener, 0, DialogStyle.APP_LEVEL);
    }

    /**
     * Logs out without asking. Both cancel and completion cancel asset tasks and close the task;
     * only completion then starts the IdP login for this app, passing parentId from the launching
     * intent.
     */
    private void idpLogout() {
        idpLoginHelper.logoutWithoutConfirmation(cordova.getActivity(), deviceId,
                new IdpLoginHelper.LogoutCallback() {
                    @Override
                    public void onCancel() {
                        idpLoginHelper.cancelAssetTasks(deviceId);
                        cordova.getActivity().finishAndRemoveTask();
                    }

                    @Override
                    public void onComplete() {
                        idpLoginHelper.cancelAssetTasks(deviceId);
                        cordova.getActivity().finishAndRemoveTask();
                        idpLoginHelper.startIdpLoginActivity(context, deviceId, appId, environmentId, parentId);
                    }
                }, true);
    }


    /**
     * Reads local records for the list. Filtering by the current user applies to workflow apps,
     * and to business apps whose form access is private. Any other case, such as a public
     * business-app form, passes a null user and reads records regardless of owner.
     */
    private List<ApprovalRecord> getLocalRecords(final WorkflowRequestParams workFlowRequestsParams) {
        boolean isEntityBased = false;
        AppType appType = appTypeUtils.getAppType(workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId());
        if (AppType.WORKFLOW_APP == appType) {
            isEntityBased = true;
        } else if (AppType.BUSINESS_APP == appType) {
            AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getFormElementAccess(
                    workFlowRequestsParams.getDeviceId(), workFlowRequestsParams.getAppId(), workFlowRequestsParams.getFormId());
            AccessType accessType = AccessType.Companion.fromValue(appElementAccess.getAccessType());
            if (accessType == AccessType.Private) {
                isEntityBased = true;
            }
        }
        String userSysId = null;
        if (isEntityBased) {
            UserInfoEntity currentUserInfo = userInfoDaoHelper.getUserInfo(deviceId);
            if (currentUserInfo != null) {
                userSysId = currentUserInfo.getSysId();
            }
        }
        AppStore appStore = getAppDataDaoHelper(deviceId);
        List<AppRecordData> appRecordDataList = ((AppDataContract) appStore).queryAppRecords(deviceId,
                appId, environmentId, userSysId, gsonHelper, workFlowRequestsParams.getFormId());
        return workFlowLocalRecordParser.buildWorkFlowRequests(deviceId, appRecordDataList, workFlowRequestsParams);
    }

    /**
     * Thin lookups of the per-device store; callers cast the result to AppDataContract or
     * RecordDeleteHelper.
     */
    private AppStore getAppDataDaoHelper(String deviceId) {
        return sqLiteContractManager.getAppStore(deviceId);
    }

    private RecordContract getDeleteRecordDaoHelper(String deviceId) {
        return sqLiteContractManager.getRecordContract(deviceId);
    }

    /**
     * Callable from pool threads through the access checks, so it posts the dialog to the UI
     * thread itself. OK logs the denial, closes business and workflow sessions, starts a
     * user-details fetch, removes this app, sets the active-tenant flag and restarts the catalogue
     * with a cleared task.
     */
    private void displayAppAccessRevokedDialog() {
        View.OnClickListener positiveButtonClickListener = v -> {
            writeEventLogAccessDenied();
            closeAllNonStandardApps();
            fetchUserDetailsForBusinessApps();
            multiAppsManager.removeApp(deviceId, appId, environmentId);
            PreferenceUtils.getPreferences(cordova.getActivity()).edit()
                    .putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
            Intent intent = new Intent(cordova.getActivity(), CatalogueActivity.class);
            intent.putExtra("action", "actionHandleAccessTypeChanged");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        };

        cordova.getActivity().runOnUiThread(() -> dialogHelper.showType2Dialog(cordova.getActivity(),
                R.drawable.ic_block,
                cordova.getActivity().getString(R.string.web_app_access_revoked_title),
                cordova.getActivity().getString(R.string.web_app_access_revoked_messge),
                cordova.getActivity().getString(R.string.button_ok),
                0, positiveButtonClickListener, 0, DialogStyle.APP_LEVEL));
    }

    /**
     * Records the denial as an error-level app event using the stored app config; tag and method
     * name are fixed strings.
     */
    private void writeEventLogAccessDenied() {
        final AppConfigInfo appInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(appInfo.getAppId());
        eventLogBuilder.setAppName(appInfo.getAppName());
        eventLogBuilder.setAppVersion(appInfo.getAppVersion());
        eventLogBuilder.setTag("WorkflowFormPlugin");
        eventLogBuilder.setMethodName("handleWorkFlowErrors");
        eventLogBuilder.setGuid(appInfo.getEnvironmentGuid());
        eventLogBuilder.setEnvironmentId(appInfo.getEnvironmentId());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setLevel(LogLevel.ERROR);

        EventLog eventLog = EventLog.create(
                "el_business_app_access_denied_log", deviceId, eventLogBuilder, appInfo.getAppName());
        eventLogsDaoHelper.saveLog(eventLog);
    }

    /**
     * Same as writeEventLogAccessDenied except for the event key, written when access type
     * changed.
     */
    private void writeEventLogAccessTypeChanged() {
        final AppConfigInfo appInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(appInfo.getAppId());
        eventLogBuilder.setAppName(appInfo.getAppName());
        eventLogBuilder.setAppVersion(appInfo.getAppVersion());
        eventLogBuilder.setTag("WorkflowFormPlugin");
        eventLogBuilder.setMethodName("handleWorkFlowErrors");
        eventLogBuilder.setGuid(appInfo.getEnvironmentGuid());
        eventLogBuilder.setEnvironmentId(appInfo.getEnvironmentId());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);
        eventLogBuilder.setLevel(LogLevel.ERROR);

        EventLog eventLog = EventLog.create(
                "el_business_app_access_type_log", deviceId, eventLogBuilder, appInfo.getAppName());
        eventLogsDaoHelper.saveLog(eventLog);
    }

    /**
     * Queues a user-details fetch for business apps and does not wait for it; both callback
     * methods are empty, so the result only affects whatever the task itself stores. The group
     * name is per device.
     */
    private void fetchUserDetailsForBusinessApps() {
        IdpLoginCallback callback = new IdpLoginCallback() {
            @Override
            public void onSuccess(@Nullable BusinessUserDetailResponse userDetailResponse) {

            }

            @Override
            public void onFailed(int errorCode, @NonNull String errorMessage) {

            }
        };
        WorkRequestData workRequestData = new WorkRequestData();
        Keys.Companion companion = Keys.Companion;
        workRequestData.put(companion.getDeviceId(), deviceId);
        workRequestData.put(companion.getAppId(), appId);
        workRequestData.put(companion.getEnvironmentId(), environmentId);
        workRequestData.put(companion.getCallback(), callback);
        TaskGroupRegistry.INSTANCE.submitToGroup(
                BusinessAppFetchUserDetailsWorkRequest.class,
                deviceId + "_FETCH_USER_DETAILS_TASK_GROUP",
                workRequestData,
                ParallelWorkRequestGroup.class);
    }

    // A request is accessible while the user still holds permissions for the workflow app.
    private boolean isAppAccessible(WorkflowRequestParams workflowRequest) {
        String requestDeviceId = workflowRequest.getDeviceId();
        int requestAppId = workflowRequest.getAppId();
        String requestEnvironmentId = workflowRequest.getEnvironmentId();
        // Only workflow apps are checked; any other app type counts as accessible. App mode 1
        // requires a workflow permissions row, and other modes require role permissions for one of
        // the user's environment roles. A failed check shows the revoked dialog as a side effect.
        // Integer.parseInt throws NumberFormatException for a non-numeric environment id.
        AppType appType =
                appTypeUtils.getAppType(requestDeviceId, requestAppId, requestEnvironmentId);
        if (AppType.WORKFLOW_APP == appType) {
            if (appSharedPreferences.getAppMode(requestDeviceId) == 1) {
                if (workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(requestDeviceId, requestAppId,
                        Integer.parseInt(requestEnvironmentId)) == null) {
                    displayAppAccessRevokedDialog();
                    return false;
                }
            } else {
                List<Integer> environmentRoles = businessAppEnvironmentRolesEntityDaoHelper
                        .getEnvironmentRoles(requestDeviceId, Integer.toString(requestAppId), requestEnvironmentId);
                boolean rolePermissionsInfoHasAnyRole = businessAppRolePermissionsInfoEntityDaoHelper
                        .hasRolePermissions(requestDeviceId, requestAppId, environmentRoles);
                if (!rolePermissionsInfoHasAnyRole) {
                    displayAppAccessRevokedDialog();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rules as isAppAccessible, but based on the plugin's own device, app and environment
     * fields.
     */
    private boolean isAppAccessibleForApprovalActions() {
        AppType appType =
                appTypeUtils.getAppType(deviceId, appId, environmentId);
        if (AppType.WORKFLOW_APP == appType) {
            if (appSharedPreferences.getAppMode(deviceId) == 1) {
                if (workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(deviceId, appId, Integer.parseInt(environmentId)) == null) {
                    displayAppAccessRevokedDialog();
                    return false;
                }
            } else {
                List<Integer> environmentRoles = businessAppEnvironmentRolesEntityDaoHelper
                        .getEnvironmentRoles(deviceId, Integer.toString(appId), environmentId);
                boolean rolePermissionsInfoHasAnyRole = businessAppRolePermissionsInfoEntityDaoHelper
                        .hasRolePermissions(deviceId, appId, environmentRoles);
                if (!rolePermissionsInfoHasAnyRole) {
                    displayAppAccessRevokedDialog();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Forwards only the four known menu ids, each as an OK result that keeps the callback alive.
     * Other ids are dropped, and nothing is sent before the page registers through
     * registerMenuSelectionCallback.
     */
    @Override
    public void onOptionMenuSelected(String menuId, String recordId) {
        if(appMenuSelectionCallback != null && (ACTION_TRACK_REQUEST.equalsIgnoreCase(menuId) ||
                ACTION_DELETE_RECORD.equalsIgnoreCase(menuId) ||
                        ACTION_EDIT_BUSINESS_RECORD.equalsIgnoreCase(menuId) ||
                        ACTION_DELETE_BUSINESS_APP_RECORD.equalsIgnoreCase(menuId))) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, menuId);
            pluginResult.setKeepCallback(true);
            appMenuSelectionCallback.sendPluginResult(pluginResult);
        }
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Injection must come first: messengerUtils and every other injected field are null until
        // this call.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        if(cordova.getActivity() instanceof AppActivity) {
            context = (AppActivity)cordova.getActivity();
            appId = context.getAppId();
            deviceId = context.getTenantDeviceId();
            environmentId = context.getEnvironmentId();
            // parentId is later needed by idpLogout to restart the login flow.
            parentId = context.getIntent().getStringExtra("INTENT_EXTRA_PARENT");
        }
        messengerUtils.subscribe(messageSubscriber);
    }

    /**
     * remove returns and clears the entry in one step, so each visibility report answers at most
     * one alert; null means no report yet.
     */
    public static synchronized Boolean consumeApprovalsListVisibility(String environmentId, String appId) {
        return visibleApprovalListViewsMap.remove(CordovaUtils.Companion.getCallbackContextMapKey(environmentId, appId));
    }

    public static synchronized CallbackContext getRefreshApprovalListCallbackContext(
            String environmentId, String appId) {
        return refreshApprovalListCallbackContextMap.get(CordovaUtils.Companion.getCallbackContextMapKey(environmentId, appId));
    }

    /**
     * Static, so code outside the plugin can ask the page to reload its approvals. keepCallback
     * lets the same callback deliver any number of refreshes; without a registered callback
     * nothing happens.
     */
    public static synchronized void refreshApprovalsList(String environmentId, String appId) {
        CallbackContext callbackContext = getRefreshApprovalListCallbackContext(environmentId, appId);
        if(callbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Shows a workflow notification unless the approvals list becomes visible in time.
     */
    private MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(Message2 appMessage) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only SHOW_WORKFLOW_ALERT messages are handled; the extras come from the
                    // message, while deviceId is this plugin's own.
                    if ("SHOW_WORKFLOW_ALERT".equals(appMessage.getAction())) {
                        String appId = (String) appMessage.getExtra("appId");
                        String environmentId = (String) appMessage.getExtra("environmentId");
                        String tenantId = (String) appMessage.getExtra("tenantId");
                        String notificationText = (String) appMessage.getExtra("NOTIFICATION_TEXT_CONTENT");
                        int notificationId = NotificationUtils.generateId();

                        // The visibility wait can sleep for up to five seconds, so it runs on its
                        // own thread rather than the UI thread.
                        new Thread(() -> {
                            if (!isApprovalListVisibleWithinTimeout(environmentId, appId)) {
                                notificationUtils.showWorkflowNotification(notificationText, deviceId, appId, environmentId, notificationId, tenantId);
                            }
                        }).start();
                    }
                }
            });
        }
    };


    /**
     * Polls the visibility map until the page reports or the time runs out, about 50 checks at
     * most. It returns the reported flag; a timeout or an interrupt gives false, so the
     * notification is shown. Example: visible=true reported after 300 ms is found on about the
     * fourth check, and no notification appears.
     */
    private boolean isApprovalListVisibleWithinTimeout(String environmentId, String appId) {
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < 5000) { // Wait up to 5 seconds
            Boolean isVisibility = consumeApprovalsListVisibility(environmentId, appId);
            if (isVisibility != null) {
                return isVisibility;
            }
            try {
                Thread.sleep(100); // Sleep 100ms between checks
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, then
                // stops waiting.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return false;
    }

    /**
     * Removes every business or workflow app session of this device; sessions of other app types
     * stay open. The app id of each session config is parsed with Integer.parseInt.
     */
    private void closeAllNonStandardApps() {
        List<SessionState> appSessions = multiAppsManager.getAppSessions(deviceId);

        for (SessionState appSession : appSessions) {
            AppConfigInfo appConfigInfo = appSession.getAppConfig();
            AppType appType = appTypeUtils.getAppType(appConfigInfo.getAppGuid(),
                    Integer.parseInt(appConfigInfo.getAppId()),
                    appConfigInfo.getEnvironmentGuid());

            if (AppType.BUSINESS_APP == appType || AppType.WORKFLOW_APP == appType) {
                multiAppsManager.removeApp(appConfigInfo.getAppGuid(),
                        Integer.parseInt(appConfigInfo.getAppId()),
                        appConfigInfo.getEnvironmentGuid());
            }
        }
    }
}
