/*
 * Bridges a Cordova web form to native storage. execute receives a save or sync action from
 * JavaScript and checks free space. It then either hands the form JSON to the injected
 * FormListener on Cordova's thread pool or starts replication of one submitted record. Each
 * execute call copies the app, device and environment ids from the hosting AppActivity into
 * fields. handleFormSubmit and the DataUpdateListener callbacks read those fields later, so they
 * see the ids of the latest execute call. Outcomes go back through the CallbackContext, and
 * submits and updates are written as event logs through EventLogsDaoHelper.
 */
package net.quaritor.snap.module.cordova;

import messaging.MessengerUtils;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.appdatamanager.DataUpdateListener;
import net.quaritor.snap.module.appdatamanager.FormDataManager;
import net.quaritor.snap.module.appdatamanager.FormListener;
import net.quaritor.snap.module.appdatamanager.RecordEditHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.LowMemoryUtils;

import text.StringHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Plugin Class is for submitting form data to local storage and syncing app data.
 */
public class LocalStoragePlugin extends CordovaPlugin implements DataUpdateListener {

	/**
	 * Response text from submitFormData that makes handleFormSubmit skip both the event log and
	 * the callback, writing only a debug line.
	 */
	private static final String UPDATE_FLOW = "updateFlow";
	private static final String ACTION_SAVE_V1 = "storageActionV1";
	private static final String ACTION_SYNC_APP_DATA = "syncAppData";
	private final static String MESSAGE = "message";
	private final static String RESET_FORM = "resetForm";
	private final static String REFRESH_RECORD = "refreshRecord";
	/**
	 * Sent as the message value of the JSON error when the save action finds too little free
	 * space.
	 */
	private static final String LOW_MEMORY_ERROR = "31";

	@Inject
	private FormListener formListener;

	/**
	 * These ids are overwritten at the start of each execute call and read later by
	 * handleFormSubmit on a pool thread and by the listener callbacks.
	 */
	private String deviceId;
	private String environmentId;
	int appId;


	@Inject
	private GsonHelper gsonHelper;
	@Inject
	private PluginUtils pluginUtils;
	@Inject
	private GlobalSettingsManager globalSettingsManager;
	@Inject
	private ReplicationManager replicationManager;
	@Inject
	private RecordEditHelper recordEditHelper;
	@Inject
	private AppConfigDao appConfigDao;
	@Inject
	private EventLogsDaoHelper eventLogsDaoHelper;
	@Inject
	private LowMemoryUtils lowMemoryUtils;
	@Inject
	private MessengerUtils messengerUtils;

    /**
     * Holds the first argument of the most recent syncAppData call and is overwritten by each such
     * call.
     */
    private JSONObject jsonObject;
    @Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
        // Injection comes after super.initialize so the @Inject fields are filled before execute
        // uses them; without it every DAO and helper stays null.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

	/**
	 * Executes JavaScript and native code from Cordova
	 *
	 * @param action - name of method to be called
	 * @param jsonArray - arguments from CordovaActivity
	 * @param callbackContext - context to return values to JavaScript
	 * @return true or false
	 */
	@Override
	public boolean execute(final String action, final JSONArray jsonArray, final CallbackContext callbackContext)
			throws JSONException {
		// A host activity that is not an AppActivity skips every branch and the method returns
		// true with no callback, since each branch casts the activity.
		if (cordova.getActivity() instanceof AppActivity) {
        	if (cordova.getActivity() instanceof AppActivity) {
            	appId = ((AppActivity) cordova.getActivity()).getAppId();
				deviceId = ((AppActivity) cordova.getActivity()).getTenantDeviceId();
				environmentId = ((AppActivity) cordova.getActivity()).getEnvironmentId();
        	}
			if (ACTION_SAVE_V1.equals(action)) {
        		try {
        			Logger.logDebug("[LocalStoragePlugin][execute] method called action: " + action);
					// hasFreeSpace(50) gates both actions; the meaning of the argument is decided
					// by LowMemoryUtils.
					if(lowMemoryUtils.hasFreeSpace(50)) {
						// The submit runs off the calling thread and execute returns true at once,
						// so handleFormSubmit answers the callback later; a JSONException while
						// reading the first argument is only logged.
						cordova.getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								try {
									handleFormSubmit(jsonArray.get(0).toString(), callbackContext);
								} catch (JSONException e) {
									Logger.logException("[LocalStoragePlugin][run] parsing data failed : " + jsonArray, e);
								}
							}
						});
						return true;
					} else {
						// When space is low, the messenger is told first, and then JavaScript gets
						// {"message":"31"} as the error string.
						messengerUtils.sendMessage("RECORD_SYNC_FAILED_LESS_MEMORY");
						JSONObject jsonObj= new JSONObject();
						jsonObj.put(MESSAGE,LOW_MEMORY_ERROR);
						callbackContext.error(jsonObj.toString());
						return true;
					}
        		} catch (Exception e) {
                	Logger.logException("[LocalStoragePlugin][execute] exception occurred while executing plugin" + e.getMessage(), e);
        			callbackContext.error(e.getMessage());
        			// Returning false reports the action as not handled, after the exception
        			// message has already been sent as the error.
        			return false;
        		}
            } else if(ACTION_SYNC_APP_DATA.equals(action)) {
				// result starts as the network status: ERROR with the no-network text, or OK with
				// an empty message. Replication below starts in both cases, and result is sent
				// only after that call returns.
				PluginResult result = null;
                try {
					Logger.logDebug("[LocalStoragePlugin][execute] method called action: " + action);
					if(lowMemoryUtils.hasFreeSpace(50)) {
						if (!globalSettingsManager.isNetworkAvailable()) {
							result = new PluginResult(PluginResult.Status.ERROR, cordova.getActivity().getString(R.string.no_network_message));
						} else {
							result = new PluginResult(PluginResult.Status.OK, "");
						}
						jsonObject = jsonArray.getJSONObject(0);
						// appId arrives as a string and is parsed, so a non-numeric value throws
						// and ends in the ERROR result built in the catch.
						int formAppId = Integer.parseInt(jsonObject.getString("appId"));
						String formDataGenyId = jsonObject.getString("formDataGenyId");
						String envIdFromParams = jsonObject.optString("environmentId");
						// This local environmentId shadows the field; the id from the arguments is
						// checked against the activity's own through PluginUtils.
						String environmentId = pluginUtils.validateAndProvideEnvironmentId(envIdFromParams, ((AppActivity) cordova.getActivity()).getEnvironmentId());
						String appVersion = ((AppActivity) cordova.getActivity()).getAppConfigInfo().getAppVersion();
						// deviceId is the field set at the top of execute, not a value from the
						// arguments.
						replicationManager.initiateSubmitButtonReplication(deviceId, formAppId, environmentId, formDataGenyId, appVersion);
					} else {
						messengerUtils.sendMessage("RECORD_SYNC_FAILED_LESS_MEMORY");
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, cordova.getActivity().getString(R.string.low_memory)));
						return true;
					}
                } catch (Exception e) {
					Logger.logException("Exception while trying to sync after submit", e);
					// Any exception, including a missing appId or formDataGenyId key, replaces
					// result with an ERROR carrying the exception message.
					result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
                }
                callbackContext.sendPluginResult(result);
            }
        }
		// Unmatched action names also reach here and return true without answering the callback.
		return true;
	}

	private void handleFormSubmit(String dataToSubmit, CallbackContext callbackContext) {
		String formGuid = "";
		String formDataVersion = "";
		String responseFromNative;

		// Looks up the app config with the ids stored by execute; a null result leaves isAppLocked
		// false and the logged guids and versions empty.
		AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId,deviceId,environmentId);

		boolean isAppLocked = false;
		if(appConfigInfo != null) {
			isAppLocked = appConfigInfo.isLocked();
		}

		int cordovaAppId = ((AppActivity)cordova.getActivity()).getAppId();
		// The plugin passes itself as the DataUpdateListener along with the callback, so
		// FormListener can answer through updateDataSuccess or updateDataError.
		responseFromNative = formListener.submitFormData(dataToSubmit, this,callbackContext, deviceId, cordovaAppId, environmentId, isAppLocked);
		// The status is read after submitFormData returns, for the same device, app and
		// environment ids.
		int submitStatus = formListener.getSubmitStatus(deviceId, cordovaAppId, environmentId);

		String appGuid = "";
		String appVersion = "";
		if(appConfigInfo != null){
            appGuid = appConfigInfo.getAppGuid();
            appVersion = appConfigInfo.getAppVersion();
			formGuid = appConfigInfo.getFormGuid();
			formDataVersion = appConfigInfo.getFormVersion();
		}

		// The id is that of the pool thread running the submit, not the WebView thread.
		long threadId = Thread.currentThread().getId();

		EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
		eventLogBuilder.setAppId(Integer.toString(cordovaAppId));
		eventLogBuilder.setRecordId(appGuid);
		eventLogBuilder.setAppVersion(appConfigInfo != null ? appConfigInfo.getAppVersion() : "");
		eventLogBuilder.setSource("LocalStoragePlugin");
		eventLogBuilder.setMethodName("handleFormSubmit");
		eventLogBuilder.setEnvironmentId(environmentId);
		eventLogBuilder.setFormGuid(formGuid);
		eventLogBuilder.setThreadId(threadId);
		eventLogBuilder.setCategory(LogCategory.APP);
		// Failure means an empty response or any status other than SUBMIT_NO_ERROR, and the error
		// sent to JavaScript is the bare status number, not JSON.
		if(responseFromNative.isEmpty() || FormDataManager.SubmitStatus.SUBMIT_NO_ERROR.toInt() != submitStatus) {
			eventLogBuilder.setLevel(LogLevel.ERROR);
			EventLog eventLog = EventLog.createFailLog("el_record_submit_fail_v1", this.deviceId, eventLogBuilder, appGuid, StringHelper.sanitize(appVersion), formGuid, formDataVersion);
			eventLogsDaoHelper.saveLog(eventLog);
			callbackContext.error(submitStatus);
		} else {
			// For UPDATE_FLOW this method writes no event log and sends no callback.
			if(UPDATE_FLOW.equals(responseFromNative)) {
				Logger.logDebug("[LocalStoragePlugin][execute] Update in progress");
			} else {
				eventLogBuilder.setLevel(LogLevel.INFO);
				EventLog eventLog = EventLog.createSuccessLog("el_record_submitted_v1", this.deviceId, eventLogBuilder, appGuid, StringHelper.sanitize(appVersion), formGuid, formDataVersion);
				eventLogsDaoHelper.saveLog(eventLog);
				PluginResult dataResult = new PluginResult(PluginResult.Status.OK, responseFromNative);
				callbackContext.sendPluginResult(dataResult);
			}
		}
	}

	@Override
	public void updateDataSuccess(String msg, CallbackContext callbackContext) {
		// Even on a success message, an empty msg or a status other than SUBMIT_NO_ERROR is
		// answered as an error. Its message is the status number as text and refreshRecord is
		// false.
		int cordovaAppId = ((AppActivity)cordova.getActivity()).getAppId();
        int submitStatus = formListener.getSubmitStatus(deviceId, cordovaAppId, environmentId);
        if(msg.isEmpty() || FormDataManager.SubmitStatus.SUBMIT_NO_ERROR.toInt() != submitStatus) {
            try {
                callbackContext.error(createErrorResponse(String.valueOf(submitStatus), false, submitStatus));
            } catch (JSONException e) {
				Logger.logException("[LocalStoragePlugin][updateDataError] exception occurred while constructing error json" + e.getMessage(), e);
            }
        } else {

			long threadId = Thread.currentThread().getId();

			// Unlike handleFormSubmit, the config lookup here uses the activity's current app id
			// rather than the appId field.
			AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(cordovaAppId, deviceId, environmentId);
        	String appGuid = "";
        	String appVersion = "";
        	String formGuid = "";
        	String formDataVersion = "";
            if (appConfigInfo != null) {
            	appGuid = appConfigInfo.getAppGuid();
            	appVersion = appConfigInfo.getAppVersion();
				formGuid = appConfigInfo.getFormGuid();
				formDataVersion = appConfigInfo.getFormVersion();
            }



			EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
			eventLogBuilder.setAppId(Integer.toString(cordovaAppId));
			eventLogBuilder.setRecordId(appGuid);
			eventLogBuilder.setAppVersion(appVersion);
			eventLogBuilder.setSource("LocalStoragePlugin");
			eventLogBuilder.setMethodName("updateDataSuccess");
			eventLogBuilder.setEnvironmentId(environmentId);
			eventLogBuilder.setFormGuid(formGuid);
			eventLogBuilder.setThreadId(threadId);
			eventLogBuilder.setLevel(LogLevel.INFO);
			eventLogBuilder.setCategory(LogCategory.APP);
			EventLog eventLog = EventLog.createSuccessLog("el_record_updated_v1", this.deviceId, eventLogBuilder, appGuid, StringHelper.sanitize(appVersion), formGuid, formDataVersion);
			eventLogsDaoHelper.saveLog(eventLog);


			// On success the OK result carries msg unchanged as its message.
			PluginResult dataResult = new PluginResult(PluginResult.Status.OK, msg);
            callbackContext.sendPluginResult(dataResult);
        }
    }

	@Override
	public void updateDataError(String msg, int submitStatus, boolean refreshRecord, CallbackContext callbackContext) {
		try {
			// A msg of "30" first shows the not-compatible screen for the stored ids, and the
			// error response below is still sent.
			if("30".equalsIgnoreCase(msg)) {
				recordEditHelper.showAppNotCompatible(cordova.getActivity(), deviceId, appId, environmentId);
			}
			callbackContext.error(createErrorResponse(msg,refreshRecord,submitStatus));
		} catch (JSONException e) {
			Logger.logException("[LocalStoragePlugin][updateDataError] exception occurred while constructing error json" + e.getMessage(), e);
		}
	}

	/**
	 * Builds the JSON error body with message, resetForm and refreshRecord. Example: msg "720"
	 * gives {"message": stale_copy text, "resetForm": true, "refreshRecord": false}. Any other msg
	 * with submitStatus SUBMIT_RECORD_NOT_EXIST_ERROR gives record_not_exist text and resetForm
	 * true. Otherwise msg passes through with resetForm false.
	 */
	private String createErrorResponse(String msg, boolean refreshRecord, int submitStatus) throws JSONException {
        JSONObject jsonObj = new JSONObject();
		if (msg.equalsIgnoreCase(String.valueOf(720))) {
			jsonObj.put(MESSAGE, cordova.getActivity().getString(R.string.stale_copy));
			jsonObj.put(RESET_FORM, true);
        } else if (msg.equalsIgnoreCase(cordova.getActivity().getResources().getString(R.string.record_not_found))) {
			jsonObj.put(MESSAGE, cordova.getActivity().getString(R.string.record_not_found));
			jsonObj.put(RESET_FORM, true);
        } else {
			if (submitStatus == FormDataManager.SubmitStatus.SUBMIT_RECORD_NOT_EXIST_ERROR.toInt()) {
				jsonObj.put(MESSAGE, cordova.getActivity().getResources().getString(R.string.record_not_exist));
            } else {
                jsonObj.put(MESSAGE, msg);
			}
			// In this branch resetForm follows the status alone. For example, msg "x" with any
			// other status gives message "x" and resetForm false.
			jsonObj.put(RESET_FORM, submitStatus == FormDataManager.SubmitStatus.SUBMIT_RECORD_NOT_EXIST_ERROR.toInt());
        }
        // refreshRecord is copied from the caller in every branch; updateDataSuccess always passes
        // false.
        jsonObj.put(REFRESH_RECORD, refreshRecord);
        return jsonObj.toString();
    }
}
