package net.quaritor.snap.module.appdatamanager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import dialogs.DialogStyle;
import dialogs.ErrorCode;
import constants.JsonKeys.JsonBlockKeys;
import constants.JsonKeys.JsonFieldKeys;
import app.exif.LockMetaData;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import text.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to lock and unlock a record
 */
public class RecordEditHelper implements NetworkCallback {

    /**
     * SOFT_LOCK_ERROR_CODE and HARD_LOCK_ERROR_CODE are compared with the first pipe-separated
     * part of a server lock error.
     */
    public static final String LOCK_TYPE = "lock";
    public static final int LOCK_DURATION = 3;
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_INACTIVE = "inactive";
    public static final String SOFT_LOCK_ERROR_CODE = "SGSF101";
    public static final String HARD_LOCK_ERROR_CODE = "SGSF100";
    public static final char SEPARATOR = ':';
    /**
     * Escaped because String.split takes a regex. A bare "|" matches the empty string, which would
     * split between every character.
     */
    public static final String PIPE_REGEX = "\\|";
    /**
     * message[2] is read only when there are more than this many parts, that is at least three.
     */
    public static final int MIN_MESSAGE_PARTS = 2;
    public static final String DATE = "date";
    private static final char PIPE = '|';
    private final NetworkHelper networkHelper;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final AppConfigDao appConfigDao;
    private final AppSharedPreferences appSharedPreferences;
    private final Context context;
    @Inject
    private DialogFactory dialogHelper;
    /**
     * Set only by onSuccess and onFailure. getLockJson reads it after sending the date request.
     */
    private String serverDateTime;

    @Inject
    public RecordEditHelper(NetworkHelper networkHelper,
                            Context context,
                            EventLogsDaoHelper eventLogsDaoHelper,
                            AppConfigDao appConfigDao,
                            AppSharedPreferences appSharedPreferences) {
        this.networkHelper = networkHelper;
        this.context = context;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.appConfigDao = appConfigDao;
        this.appSharedPreferences = appSharedPreferences;
    }

    /**
     * To get a detailed information about the soft lock.
     *
     * @param message Error code and message from the server
     * @return String containing a detailed message.
     */
    @NonNull
    private String getLockTakenMessage(String[] message) {
        // These defaults are used when the third part is missing, has no ':' or starts with ':'.
        // "SGSF101|text|12:34" gives "12" and "34", while "SGSF101|text" gives "0" and "00". A ':'
        // at the end leaves the trailing part empty.
        String leadingPart = "0";
        String trailingPart = "00";
        if (message.length > MIN_MESSAGE_PARTS) {
            // message[2] holds two values joined by ':'
            final String userInfo = message[2];
            final int indexOf = userInfo.indexOf(SEPARATOR);
            if (indexOf > 0) {
                leadingPart = userInfo.substring(0, indexOf);
                trailingPart = userInfo.substring(indexOf + 1, userInfo.length());
            }
        }
        return context.getString(R.string.lock_taken_by_other_user, leadingPart, trailingPart);
    }

    /**
     * To get the app not compatible message dialog.
     *
     * @param activity      The activity where the dialog displayed.
     * @param deviceId      The id of the device.
     * @param appId         The id of the app.
     * @param environmentId The environment id of the app.
     */
    public void showAppNotCompatible(final Activity activity, final String deviceId, final int appId, final String environmentId) {
        // The whole body runs on the UI thread, including the database lookup. The dialog is shown
        // even when no app config row is found; only the event log depends on that row.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // get app detail from db
                AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);

                if (appConfigInfo != null) {
                    // log scenario
                    String appName = appConfigInfo.getAppName();
                    String displayName = StringHelper.normalize(appConfigInfo.getDisplayName());
                    String envGenyId = appConfigInfo.getEnvironmentGenyId();
                    String tenantGenyId = appConfigInfo.getTenantGenyId();

                    EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
                    builder.setAppId(appConfigInfo.getAppId());
                    builder.setAppName(appConfigInfo.getAppName());
                    builder.setKeyName(appConfigInfo.getKeyName());
                    builder.setClassName("RecordEditHelper");
                    builder.setMethodName("getErrorMessage");
                    builder.setEnvironmentName(appConfigInfo.getEnvironmentName());
                    builder.setEnvironmentGenyId(appConfigInfo.getEnvironmentGenyId());
                    builder.setThreadId(Thread.currentThread().getId());
                    builder.setCategory(LogCategory.APP);
                    builder.setLevel(LogLevel.ERROR);

                    eventLogsDaoHelper.saveLog(EventLog.create("el_record_locked_needs_app_update_v1", deviceId,
                            builder, appName, displayName, envGenyId, tenantGenyId));
                }

                dialogHelper.showType2Dialog(activity, R.drawable.ic_download, activity.getString(R.string.web_app_not_compatible_title),
                        activity.getString(R.string.web_app_not_compatible_messge),
                        activity.getString(R.string.web_app_not_compatible_button), 0, null, 0,
                        DialogStyle.APP_LEVEL);
            }
        });
    }

    /**
     * To get the record lock error message.
     *
     * @param response      Error code and message from the server
     * @param deviceId      The id of the device.
     * @param appId         The id of the app.
     * @param environmentId The environment id of the app.
     * @return String represents the error message.
     */
    public String getLockErrorMessage(String response, String deviceId, int appId, String environmentId) {
        String errorMessage;
        // A pipe at index 0, or no pipe at all, gives the generic message. This means message[0]
        // below is always a non-empty code.
        if (response.indexOf(PIPE) > 0) {
            // split drops trailing empty parts, so "SGSF101|text|" yields two parts and the
            // soft-lock message uses its defaults.
            String[] message = response.split(PIPE_REGEX);

            String errorCode = message[0];
            switch (errorCode) {
                case HARD_LOCK_ERROR_CODE:
                    errorMessage = context.getString(R.string.hard_lock_taken_by_other_user);
                    break;
                case SOFT_LOCK_ERROR_CODE:
                    errorMessage = getLockTakenMessage(message);
                    break;
                default:
                    errorMessage = context.getString(R.string.error_while_locking);
                    break;
            }
        } else {
            errorMessage = context.getString(R.string.error_while_locking);
        }

        // get app detail from db
        AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);

        // Logged for every outcome, including the generic message. Skipped when the app has no
        // config row.
        if (appConfigInfo != null) {
            // log the lock error

            String appName = appConfigInfo.getAppName();
            String displayName = StringHelper.normalize(appConfigInfo.getDisplayName());
            String envGenyId = appConfigInfo.getEnvironmentGenyId();
            String tenantGenyId = appConfigInfo.getTenantGenyId();

            EventLog.EventLogBuilder builder = new EventLog.EventLogBuilder();
            builder.setAppId(appConfigInfo.getAppId());
            builder.setAppName(appConfigInfo.getAppName());
            builder.setKeyName(appConfigInfo.getKeyName());
            builder.setClassName("RecordEditHelper");
            builder.setMethodName("getErrorMessage");
            builder.setEnvironmentName(appConfigInfo.getEnvironmentName());
            builder.setEnvironmentGenyId(appConfigInfo.getEnvironmentGenyId());
            builder.setThreadId(Thread.currentThread().getId());
            builder.setCategory(LogCategory.APP);
            builder.setLevel(LogLevel.ERROR);

            eventLogsDaoHelper.saveLog(EventLog.create("el_record_locked_by_other_user_v1", deviceId,
                    builder, appName, displayName, envGenyId, tenantGenyId));
        }
        return errorMessage;
    }

    /**
     * To get a json request to lock a record.
     *
     * @param isHardCheckout It specifies whether the record is to be locked in hard or soft.
     * @param metaData       LockMetaData.class
     * @param deviceId       The id of the device.
     * @return The json request string.
     */
    public String getLockJson(boolean isHardCheckout, LockMetaData metaData, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // serverDateTime is read further down after this request; only the network callbacks
            // set it.
            requestServerDateTime(deviceId);
            jsonObject.put(JsonBlockKeys.METADATA.toString(), buildLockMetaDataJson(metaData));
            jsonObject.put(JsonFieldKeys.TYPE.toString(), LOCK_TYPE);
            jsonObject.put(JsonFieldKeys.STATUS.toString(), STATUS_ACTIVE);
            jsonObject.put(JsonFieldKeys.LOCK_TAKEN_BY.toString(), deviceId);
            jsonObject.put(JsonFieldKeys.LOCK_TIME.toString(), LOCK_DURATION);
            jsonObject.put(JsonFieldKeys.LOCK_TAKEN_AT.toString(), serverDateTime);
            jsonObject.put(JsonFieldKeys.IS_HARD_CHECK_OUT.toString(), isHardCheckout);
            jsonObject.put(JsonFieldKeys.RESET_HARD_CHECK_OUT.toString(), false);
        } catch (JSONException e) {
            Logger.logException("[RecordEditHelper][getJSONForLock] JSON exception", e);
        }
        // An empty serverDateTime, left by onFailure for any error except CALL_ABORTED, gives ""
        // instead of a lock request. After CALL_ABORTED it holds "call_aborted", which also
        // gives "".
        return serverDateTime.isEmpty() || "call_aborted".equals(serverDateTime) ? "" : jsonObject.toString();
    }

    /**
     * To request the server date-time. The response will be handled by the callback methods.
     *
     * @param deviceId The device id.
     */
    private void requestServerDateTime(String deviceId) {
        final String endPoint = appSharedPreferences.getServerUrl(deviceId);
        final String api = "DeviceSettings/GetServerDateTime";
        // The endpoint and path are joined directly, so the stored server URL must end with a path
        // separator.
        final String url = endPoint + api;
        final NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setUrl(url);
        networkRequest.setDeviceId(deviceId);
        networkHelper.sendRequest(networkRequest, this);
    }

    /**
     * To build the metadata json object.
     *
     * @param metaData The lock meta data.
     * @return The metadata json object.
     */
    private static JSONObject buildLockMetaDataJson(LockMetaData metaData) {
        // On JSONException the object still holds the fields put before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JsonFieldKeys.APP_ID.toString(), metaData.getAppId());
            jsonObject.put(JsonFieldKeys.TENANT_ID.toString(), metaData.getTenantId());
            jsonObject.put(JsonFieldKeys.VERSION_ID.toString(), metaData.getVersionId());
        } catch (JSONException e) {
            Logger.logException("[RecordEditHelper][getLockMetaDataJsonObject] JSON exception", e);
        }
        return jsonObject;
    }

    /**
     * To get the check-in json request.
     *
     * @param metaData LockMetaData.class contains app, tenant and version id.
     * @param deviceId The id of the device.
     * @return The check-in json string.
     */
    public String getCheckInJson(LockMetaData metaData, String deviceId) {
        // Unlike the lock request, this needs no server time. The lock time fields are blank and a
        // JSON string is always returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JsonBlockKeys.METADATA.toString(), buildLockMetaDataJson(metaData));
            jsonObject.put(JsonFieldKeys.TYPE.toString(), LOCK_TYPE);
            jsonObject.put(JsonFieldKeys.STATUS.toString(), STATUS_INACTIVE);
            jsonObject.put(JsonFieldKeys.LOCK_TAKEN_BY.toString(), deviceId);
            jsonObject.put(JsonFieldKeys.LOCK_TIME.toString(), "");
            jsonObject.put(JsonFieldKeys.LOCK_TAKEN_AT.toString(), "");
            jsonObject.put(JsonFieldKeys.IS_HARD_CHECK_OUT.toString(), false);
            jsonObject.put(JsonFieldKeys.RESET_HARD_CHECK_OUT.toString(), false);
        } catch (JSONException exception) {
            Logger.logException("[RecordEditHelper][getJSONForCheckIn] JSON exception", exception);
        }

        return jsonObject.toString();
    }

    @Override
    public void onFailure(NetworkResponse response) {
        // Reset first so that a date from an earlier success is not reused. Only an aborted call
        // leaves a non-empty marker.
        serverDateTime = "";
        if (ErrorCode.CALL_ABORTED == response.getErrorCode()) {
            serverDateTime = "call_aborted";
        }
        Logger.logError("[RecordEditHelper][onFailure] network error code: " + response.getErrorCode() + ", message: "
                + response.getBody());
    }

    @Override
    public void onSuccess(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            // "date" must be a JSON string. On JSONException serverDateTime is left empty.
            serverDateTime = (String) jsonObject.get(DATE);
        } catch (JSONException exception) {
            serverDateTime = "";
            Logger.logException("[RecordEditHelper][date]", exception);
        }
    }
}
