/*
 * Sends a record checkout to the server as a JSON POST and reports the result to a
 * RecordCheckOutListener. checkOut stores the listener, builds a payload from the app
 * configuration and the check-in data, and sends the request through NetworkHelper with this
 * object as the callback. onSuccess or onFailure then forwards the outcome. The listener is a
 * single field, so overlapping checkOut calls all report to the most recent listener.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

import javax.inject.Inject;

import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import lockdocs.RecordCheckOutPayload;
import lockdocs.RecordResponse;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import records.RecordCheckInData;

public class RecordCheckOutHelper implements NetworkCallback {
    private final NetworkHelper networkHelper;
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    /**
     * Set by checkOut and read by both network callbacks, so it is null until the first checkOut.
     */
    private RecordCheckOutListener listener;

    @Inject
    RecordCheckOutHelper(final NetworkHelper networkHelper,
                        final GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences) {
        this.networkHelper = networkHelper;
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
    }

    public void checkOut(RecordCheckInData recordCheckInData, AppConfigInfo appInfo, RecordCheckOutListener recordCheckOutListener){
        this.listener = recordCheckOutListener;
        RecordCheckOutPayload recordCheckOutPayload = buildCheckOutPayload(recordCheckInData, appInfo);
        NetworkRequest networkRequest = new NetworkRequest();
        // The device id from the check-in data tags the request and picks the stored server URL.
        String deviceId = recordCheckInData.getDeviceEnvironmentDetails().getDeviceId();
        networkRequest.setDeviceId(deviceId);
        networkRequest.setBody(gsonHelper.toJson(recordCheckOutPayload));
        networkRequest.setMethod(HttpMethod.POST);
        String serverUrl = appSharedPreferences.getServerUrl(deviceId);
        // The stored URL is joined as-is, so it needs a trailing slash for the lockDocs/checkout
        // path to be well formed.
        String checkOutUrl = serverUrl + "lockDocs/checkout";
        networkRequest.setUrl(checkOutUrl);
        this.networkHelper.send(networkRequest, this);
    }

    /**
     * Sends the same four identifiers as check-in, plus the push flag and the lock owner.
     * RecordEditManager.editRecord copies the lock owner from the stored record before checkout.
     */
    private static RecordCheckOutPayload buildCheckOutPayload(RecordCheckInData recordCheckInData, AppConfigInfo appInfo) {
        RecordCheckOutPayload recordCheckOutPayload = new RecordCheckOutPayload();
        recordCheckOutPayload.setAppId(String.valueOf(appInfo.getId()));
        recordCheckOutPayload.setEnvironmentId(appInfo.getEnvironmentId());
        recordCheckOutPayload.setAppGuid(appInfo.getAppGuid());
        recordCheckOutPayload.setRecordId(recordCheckInData.getRecordId());
        recordCheckOutPayload.setPushRequired(recordCheckInData.isPushRequired());
        recordCheckOutPayload.setLockOwner(recordCheckInData.getLockOwner());
        return recordCheckOutPayload;
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        // A network-level failure passes the HTTP status code as the error code and the raw body
        // as both error and message. For code 709, RecordEditManager later parses that body as a
        // number of seconds.
        listener.checkOutFailed(networkResponse.getStatusCode() ,networkResponse.getBody(), networkResponse.getBody());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        // The server can answer with a success status and still report failure in its JSON. Then
        // the parsed error's code, error and message go to checkOutFailed.
        RecordResponse recordResponse = gsonHelper.fromJson(networkResponse.getBody(), RecordResponse.class);
        if(recordResponse.isSuccess())listener.checkOutSucceeded();
        else listener.checkOutFailed(recordResponse.getError().getCode(), recordResponse.getError().getError(), recordResponse.getError().getMessage());
    }
}
