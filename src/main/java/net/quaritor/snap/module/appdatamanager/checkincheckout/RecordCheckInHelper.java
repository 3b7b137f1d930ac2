/*
 * Sends a record check-in to the server as a JSON POST and reports the result to a
 * RecordCheckInListener. checkIn stores the listener, builds the payload from the app
 * configuration and the record, and hands the request to NetworkHelper with this object as the
 * NetworkCallback. The reply arrives later in onSuccess or onFailure, and both read the stored
 * listener. Only one listener is held, so a second checkIn made before the first reply comes back
 * also receives the first reply.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

import javax.inject.Inject;

import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import lockdocs.RecordCheckInPayload;
import lockdocs.RecordResponse;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import records.RecordCheckInData;

public class RecordCheckInHelper implements NetworkCallback {
    private final NetworkHelper networkHelper;
    private final GsonHelper gsonHelper;
    /**
     * Not final because it is set on each checkIn and read by both callbacks, so it stays null
     * until checkIn has run.
     */
    private RecordCheckInListener listener;
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    RecordCheckInHelper(final NetworkHelper networkHelper,
                        final GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences) {
        this.networkHelper = networkHelper;
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;

    }

    public void checkIn(RecordCheckInData recordCheckInData, AppConfigInfo appInfo, RecordCheckInListener recordCheckInListener){
        this.listener = recordCheckInListener;
        RecordCheckInPayload recordCheckInPayload = buildCheckInPayload(recordCheckInData, appInfo);
        NetworkRequest networkRequest = new NetworkRequest();
        // The device id both tags the request and selects which stored server URL is used.
        String deviceId = recordCheckInData.getDeviceEnvironmentDetails().getDeviceId();
        networkRequest.setDeviceId(deviceId);
        networkRequest.setBody(gsonHelper.toJson(recordCheckInPayload));
        networkRequest.setMethod(HttpMethod.POST);
        String serverUrl = appSharedPreferences.getServerUrl(deviceId);
        // No separator is added, so the stored server URL must already end in a slash for the path
        // to form correctly.
        String checkInUrl = serverUrl + "lockDocs/checkin";
        networkRequest.setUrl(checkInUrl);
        this.networkHelper.send(networkRequest, this);
    }

    /**
     * Copies four values: the app id as text, the environment id, the app GUID and the record id.
     * Unlike the checkout payload, it sends no push flag or lock owner.
     */
    private static RecordCheckInPayload buildCheckInPayload(RecordCheckInData recordCheckInData, AppConfigInfo appInfo) {
        RecordCheckInPayload recordCheckInPayload = new RecordCheckInPayload();
        recordCheckInPayload.setAppId(String.valueOf(appInfo.getId()));
        recordCheckInPayload.setEnvironmentId(appInfo.getEnvironmentId());
        recordCheckInPayload.setAppGuid(appInfo.getAppGuid());
        recordCheckInPayload.setRecordId(recordCheckInData.getRecordId());
        return recordCheckInPayload;
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        // This is a transport-level failure, so the HTTP status code is used as the error code and
        // the raw response body is passed as both error and message.
        listener.checkInFailed(networkResponse.getStatusCode() ,networkResponse.getBody(), networkResponse.getBody());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        // A reply that reaches onSuccess can still report failure in its JSON. In that case the
        // parsed error's code, error and message go to checkInFailed.
        RecordResponse recordResponse = gsonHelper.fromJson(networkResponse.getBody(), RecordResponse.class);
        if(recordResponse.isSuccess())listener.checkInSucceeded();
        else listener.checkInFailed(recordResponse.getError().getCode(), recordResponse.getError().getError(), recordResponse.getError().getMessage());
    }
}
