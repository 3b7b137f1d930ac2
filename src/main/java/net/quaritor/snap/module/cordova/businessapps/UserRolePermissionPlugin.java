/*
 * Answers the web layer's request for an app element's access type and the permissions the current
 * user's roles grant on it. Each reply goes through the Cordova callback as JSON with accessType,
 * entityType and permissions, plus error and refreshHamburgerItems on some paths. execute passes
 * the request to handleGetAccessTypeWithPermissions, which reads the element's stored access
 * record and, when app sync is enabled for the tenant device, the environment's role ids and their
 * permission values. When sync is not enabled, it launches the IDP login activity and keeps the
 * callback and arguments in fields. onActivityResult later uses them either to report the cancel
 * or to rerun the handler with refreshHamburgerItems set.
 */
package net.quaritor.snap.module.cordova.businessapps;

import access.AccessType;
import access.EntityPermission;
import access.EntityType;
import access.Permission;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import room.entities.AppElementAccess;

import preferences.AppSharedPreferences;

import java.util.Arrays;
import java.util.List;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.idplogin.IdpLoginHelper;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.IDPLoginActivity;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRolePermissionPlugin extends CordovaPlugin {
    /**
     * Action name the web layer must pass to execute; any other action returns true and gets no
     * reply.
     */
    private static final String GET_ACCESS_TYPE_WITH_PERMISSIONS = "getAccessTypeWithPermissions";
    /**
     * These collaborators are injected by pluginInitialize and stay null until it has run.
     */
    @Inject
    private AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper;
    @Inject
    private BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper;
    @Inject
    private IdpLoginHelper idpLoginHelper;
    /**
     * Callback of the request that started an IDP login, kept so onActivityResult can answer it; a
     * second login overwrites it, so only one such request is pending at a time.
     */
    private CallbackContext callbackContext;
    /**
     * Arguments of that same pending request, set together with callbackContext and reread by
     * onActivityResult.
     */
    private JSONArray requestArgs;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Member injection must follow super.pluginInitialize and come before any execute call,
        // since every handler path uses the injected helpers.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        // Requests from any other host activity return true with no reply, because the handler
        // casts the activity to AppActivity to read the tenant, app and environment ids.
        if (!(cordova.getActivity() instanceof AppActivity)) {
            return result;
        }
        Logger.logError("[UserRolePermissionPlugin][execute] action: " + action + "  args:" + args);
        if (GET_ACCESS_TYPE_WITH_PERMISSIONS.equals(action)) {
            // This first call always passes false for refreshHamburgerItems; only the rerun after
            // login passes true.
            handleGetAccessTypeWithPermissions(args, callbackContext, false);
        }
        return result;
    }


    private void handleGetAccessTypeWithPermissions(JSONArray args, CallbackContext callbackContext, boolean refreshHamburgerItems) throws JSONException {
        // Only the first element of args is read; entityType and entityId are required, and
        // getString throws JSONException if either is missing, which propagates out of execute.
        JSONObject jsonObject = args.getJSONObject(0);
        final String entityType = jsonObject.getString("entityType");
        String entityId = jsonObject.getString("entityId");
        // optString returns an empty string when the key is absent, so headerStyle is never null
        // and an absent style matches the "" checks below.
        String headerStyle = jsonObject.optString("headerStyle");
        String sourcePageHeaderStyle = jsonObject.optString("source-page-header-style","");
        String tenantDeviceId = ((AppActivity) cordova.getActivity()).getTenantDeviceId();
        int appId = ((AppActivity) cordova.getActivity()).getAppId();
        String environmentId = ((AppActivity) cordova.getActivity()).getEnvironmentId();
        // Access record keyed by tenant device, app and entity id; it decides whether role
        // permissions are needed at all.
        AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(tenantDeviceId, appId, entityId);
        // A missing record or a stored access type of 0 ends early with Private and no
        // permissions, reported as success rather than error.
        if (appElementAccess == null || appElementAccess.getAccessType() == 0) {
            JSONObject callbackObject = new JSONObject();
            callbackObject.put("accessType", AccessType.Private.getValue());
            callbackObject.put("entityType", entityType);
            callbackObject.put("permissions", new JSONArray());
            callbackContext.success(callbackObject);
            return;
        }
        // Public elements succeed with their stored type and no permissions, except under an
        // Approvals header, which falls through to the role check; for example Public with
        // headerStyle "RecordList" returns here, while "Approvals" continues.
        if (appElementAccess.getAccessType() == AccessType.Public.getValue() && !headerStyle.equals("Approvals")) {
            JSONObject callbackObject = new JSONObject();
            callbackObject.put("accessType", appElementAccess.getAccessType());
            callbackObject.put("entityType", entityType);
            callbackObject.put("permissions", new JSONArray());
            callbackContext.success(callbackObject);
            return;
        }
        // Role permissions are read only when app sync is enabled for this tenant device;
        // otherwise the user is sent through IDP login first.
        if (appSharedPreferences.isAppSyncEnabled(tenantDeviceId)) {
            List<Integer> roleIds = businessAppEnvironmentRolesEntityDaoHelper.getEnvironmentRoles(tenantDeviceId, Integer.toString(appId), environmentId);
            List<String> permissions = businessAppRolePermissionsInfoEntityDaoHelper.getPermissionValuesForEntity(tenantDeviceId, appId, entityId, entityType, roleIds);
            // Approval and workflow-inbox headers get a fixed View, Create, Edit, Delete set
            // whatever the looked-up permissions are, even when that list is empty.
            if (headerStyle.equals("Approvals") || headerStyle.equals("workFlowInboxDetail")) {
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("accessType", AccessType.Private.getValue());
                callbackObject.put("entityType", entityType);
                callbackObject.put("permissions", new JSONArray(Arrays.asList(Permission.View.getValue(), Permission.Create.getValue(), Permission.Edit.getValue(), Permission.Delete.getValue())));
                callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                callbackContext.success(callbackObject);
                return;
            }
            if (!permissions.isEmpty()) {
                // entityType must parse as a decimal integer here, or Integer.parseInt throws
                // NumberFormatException, which execute does not catch; pages and web pages need
                // only the View entity permission.
                if (Integer.parseInt(entityType) == EntityType.Page.getValue() || Integer.parseInt(entityType) == EntityType.Webpage.getValue()) {
                    JSONObject callbackObject = new JSONObject();
                    callbackObject.put("accessType", AccessType.Private.getValue());
                    callbackObject.put("entityType", entityType);
                    callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                    // Checks EntityPermission.View rather than Permission.View; success returns
                    // the full list, failure an empty list with an error.
                    if (permissions.contains(EntityPermission.View.getValue())) {
                        callbackObject.put("permissions", new JSONArray(permissions));
                        callbackContext.success(callbackObject);
                    } else {
                        callbackObject.put("permissions", new JSONArray());
                        callbackObject.put("error", "no permissions available");
                        callbackContext.error(callbackObject);
                    }
                } else {
                    // For other entity types the rules are tried in order. A RecordList or
                    // workFlowRequestDetail header needs View, an empty header with Create
                    // succeeds, and an empty header with View succeeds when the source page was
                    // RecordList or Approvals. Anything else errors. For example, headerStyle ""
                    // with permissions [View] and source-page-header-style "RecordList" succeeds
                    // at the third rule.
                    if ((headerStyle.equals("RecordList") || headerStyle.equals("workFlowRequestDetail")) && permissions.contains(Permission.View.getValue())) {
                        JSONObject callbackObject = new JSONObject();
                        callbackObject.put("accessType", AccessType.Private.getValue());
                        callbackObject.put("entityType", entityType);
                        callbackObject.put("permissions", new JSONArray(permissions));
                        callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                        callbackContext.success(callbackObject);
                    } else {
                        if (headerStyle.equals("") && permissions.contains(Permission.Create.getValue())){
                            JSONObject callbackObject = new JSONObject();
                            callbackObject.put("accessType", AccessType.Private.getValue());
                            callbackObject.put("entityType", entityType);
                            callbackObject.put("permissions", new JSONArray(permissions));
                            callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                            callbackContext.success(callbackObject);
                        }else {
                            if(headerStyle.equals("") && permissions.contains(Permission.View.getValue()) && (sourcePageHeaderStyle.equals("RecordList") || sourcePageHeaderStyle.equals("Approvals"))){
                                JSONObject callbackObject = new JSONObject();
                                callbackObject.put("accessType", AccessType.Private.getValue());
                                callbackObject.put("entityType", entityType);
                                callbackObject.put("permissions", new JSONArray(permissions));
                                callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                                callbackContext.success(callbackObject);
                            }else {
                                // This failure keeps the stored access type and includes the
                                // permissions that were found, unlike the Private empty-list
                                // errors.
                                JSONObject callbackObject = new JSONObject();
                                callbackObject.put("accessType", appElementAccess.getAccessType());
                                callbackObject.put("entityType", entityType);
                                callbackObject.put("permissions", new JSONArray(permissions));
                                callbackObject.put("error", "no permissions available");
                                callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                                callbackContext.error(callbackObject);
                            }
                        }
                    }
                }
            } else {
                // No role grants anything on this entity, so the request fails with Private and an
                // empty list.
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("accessType", AccessType.Private.getValue());
                callbackObject.put("entityType", entityType);
                callbackObject.put("permissions", new JSONArray());
                callbackObject.put("error", "no permissions available");
                callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                callbackContext.error(callbackObject);
            }
        } else {
            ActivityManager activityManager = (ActivityManager) cordova.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the topmost task is inspected to see whether the login screen is already in
            // front.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

            boolean loginStarted = false;
            if (!tasks.isEmpty() && (tasks.get(0).topActivity != null)) {
                String runningActivity = tasks.get(0).topActivity.getClassName();
                // With the login activity already on top, no second login is started and the
                // request fails below.
                if (runningActivity.equals(IDPLoginActivity.class.getName())) {
                    Logger.logDebug("[IDPLoginHelper][launchLoginScreenForResult] IDPLoginActivity already active");
                } else {
                    // Sign in through the IDP first; the request is answered in onActivityResult
                    cordova.getActivity().runOnUiThread(() -> idpLoginHelper.startIdpLoginActivityForResult(cordova.getContext(), cordova, this,
                            tenantDeviceId, appId, environmentId, "APP_SOURCE_WITHIN_BUSINESS_APP",
                            100));
                    // No reply is sent on this path; the stored callback and args are answered
                    // later by onActivityResult under request code 100.
                    this.callbackContext = callbackContext;
                    this.requestArgs = args;
                    loginStarted = true;
                }
            }
            // An empty task list, a null top activity, or the login screen already on top all end
            // here with an error carrying the stored access type.
            if (!loginStarted) {
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("accessType", appElementAccess.getAccessType());
                callbackObject.put("entityType", entityType);
                callbackObject.put("permissions", new JSONArray());
                callbackObject.put("error", "no permissions available");
                callbackObject.put("refreshHamburgerItems", refreshHamburgerItems);
                callbackContext.error(callbackObject);
            }
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100, the one passed when starting the IDP login, is handled; both
        // branches use the fields stored at that point.
        if (requestCode == 100) {
            // Result code 101 answers the pending request with an idp login cancelled error,
            // looking up the access record again for its access type.
            if (resultCode == 101) {
                try {
                    JSONObject jsonObject = requestArgs.getJSONObject(0);
                    String entityType = jsonObject.getString("entityType");
                    String entityId = jsonObject.getString("entityId");
                    jsonObject.optString("headerStyle");
                    String tenantDeviceId = ((AppActivity) cordova.getActivity()).getTenantDeviceId();
                    int appId = ((AppActivity) cordova.getActivity()).getAppId();
                    ((AppActivity) cordova.getActivity()).getEnvironmentId();
                    AppElementAccess appElementAccess = appElementsAccessTypeDaoHelper.getAppElementAccess(tenantDeviceId, appId, entityId);
                    JSONObject callbackObject = new JSONObject();
                    callbackObject.put("accessType", appElementAccess.getAccessType());
                    callbackObject.put("entityType", entityType);
                    // permissions is sent as an empty string here, not as a JSON array as in the
                    // handler's replies.
                    callbackObject.put("permissions", "");
                    callbackObject.put("error", "idp login cancelled");
                    callbackContext.error(callbackObject);
                } catch (JSONException e) {
                    // A JSONException here is only logged, so the pending request gets no reply.
                    Logger.logException("[UserRolePermissionPlugin][handleGetAccessTypeWithPermissions] error", e);
                }
            } else if (resultCode == 100) {
                try {
                    handleGetAccessTypeWithPermissions(requestArgs, callbackContext, true);
                } catch (JSONException e) {
                    // The JSONException is rethrown unchecked because onActivityResult cannot
                    // declare it.
                    throw new RuntimeException(e);
                }

            }
        }
    }
}
