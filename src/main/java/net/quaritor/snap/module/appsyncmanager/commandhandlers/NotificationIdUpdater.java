/*
 * Sends the device's stored FCM token to the server as its notification id through a background
 * work request, and records the outcome in that device's preferences. updateNotificationId creates
 * a separate listener bound to the device id and puts both into the request data. The worker reads
 * them back in doWork, posts the token, and passes the listener to NetworkHelper.sendRequest as
 * the callback. That listener's onSuccess or onFailure then writes the fcmtokenUpdated flag for
 * the same device.
 */
package net.quaritor.snap.module.appsyncmanager.commandhandlers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import preferences.AppSharedPreferences;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;

import org.jetbrains.annotations.NotNull;

public class NotificationIdUpdater implements NetworkCallback {
    /**
     * Compared to the whole response body with exact case, so a body of "True" or a quoted
     * "\"true\"" counts as not true.
     */
    private static final String TRUE_VALUE = "true";
    private final Context context;
    /**
     * The id of the request this listener answers (each updateNotificationId call makes its own
     * listener). Both callbacks use this field, not the response's device id.
     */
    private String deviceId;

    @Inject
    public NotificationIdUpdater(Context context) {
        this.context = context;
    }

    public void updateNotificationId(String deviceId) {
        // A new listener per call keeps each request's deviceId separate, so two devices updated
        // at once do not overwrite one shared field on the injected instance.
        NotificationIdUpdater listener = new NotificationIdUpdater(this.context);
        listener.deviceId = deviceId;
        WorkRequestData requestData = new WorkRequestData();
        // These two keys must match the ones doWork reads, and the values must be a String and a
        // NetworkCallback, because doWork casts them to those types.
        requestData.put(Keys.Companion.getDeviceId(), deviceId);
        requestData.put(Keys.Companion.getNetworkCallListener(), listener);
        TaskGroupRegistry taskGroupRegistry = TaskGroupRegistry.INSTANCE;
        // The group name is built from the device id, so device "abc" gets
        // "abc_NOTIFICATION_UPDATE_TASK_GROUP" and each device's updates go into their own group.
        taskGroupRegistry.submitToGroup(
                NotificationInfoWorkRequest.class,
                deviceId + "_NOTIFICATION_UPDATE_TASK_GROUP",
                requestData,
                ParallelWorkRequestGroup.class
        );
    }

    @Override
    public void onFailure(final NetworkResponse networkResponse) {
        Logger.logInfo("[NotificationIdUpdater][onFailure]:" + networkResponse.getErrorMessage());
        SharedPreferences sharedPreferences = PreferenceUtils.getPreferencesFor(this.context, this.deviceId);
        // A failed request stores true, the same value a success with any body other than "true"
        // stores.
        PreferenceUtils.putBoolean(sharedPreferences, "fcmtokenUpdated", true);
    }

    @Override
    public void onSuccess(final NetworkResponse networkResponse) {
        String body = networkResponse.getBody();
        Logger.logInfo("[NotificationIdUpdater][onSuccess]:" + body);
        SharedPreferences sharedPreferences = PreferenceUtils.getPreferencesFor(this.context, this.deviceId);
        // A body of "true" stores false, and any other body stores true. A null body also stores
        // true, because equals is called on the constant.
        PreferenceUtils.putBoolean(sharedPreferences, "fcmtokenUpdated", !NotificationIdUpdater.TRUE_VALUE.equals(body));
    }

    public static class NotificationInfoWorkRequest extends LegacyBaseWorkRequest {
        @Inject
        private NetworkHelper networkHelper;
        @Inject
        private AppSharedPreferences appSharedPreferences;
        @Inject
        private Context context;
        @Inject
        private GsonHelper gsonHelper;
        private String deviceId;
        private NetworkCallback callback;

        public NotificationInfoWorkRequest(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
            // The worker is built through this constructor rather than by the injector, so the
            // @Inject fields are filled here and must be set before doWork uses them.
            ServiceLocator.getInstance().getInjector().injectMembers(this);
        }

        /**
         * Sends the stored FCM token as the device's notification id to the server.
         */
        private void sendUpdateRequest() {
            final String serverUrl = this.appSharedPreferences.getServerUrl(this.deviceId);
            // Plain concatenation adds no separator, so serverUrl must already end with one for
            // the path to join correctly.
            String url = serverUrl + "Sync/Device/UpdateNotificationDetails";

            Map<String, Object> requestBody = new ConcurrentHashMap<>();
            // Reads the token from the default preferences, not the per-device ones; if no
            // "fcmtoken" is stored, an empty NotificationId is sent.
            requestBody.put("NotificationId", PreferenceUtils.getString(PreferenceUtils.getDefaultPreferences(context), "fcmtoken", ""));

            NetworkRequest networkRequest = new NetworkRequest();
            networkRequest.setUrl(url);
            networkRequest.setMethod(HttpMethod.POST);
            networkRequest.setBody(this.gsonHelper.toJson(requestBody));
            networkRequest.setDeviceId(this.deviceId);

            this.networkHelper.sendRequest(networkRequest, this.callback);
        }

        @NotNull
        @Override
        public ListenableWorker.Result doWork() {
            this.deviceId = (String) getInputValue(Keys.Companion.getDeviceId());
            this.callback = (NetworkCallback) getInputValue(Keys.Companion.getNetworkCallListener());
            sendUpdateRequest();
            // The result comes from the superclass alone, so what the network call returns does
            // not change it.
            return super.doWork();
        }
    }
}
