package net.quaritor.snap.module.workflow.utils;

import com.google.inject.Inject;

import app.network.NetworkRequest;

/**
 * Adds what every user-authorised workflow request carries besides the user's token (which
 * NetworkHelper adds for the request's device): the tenant's device id.
 */
public class WorkflowNetworkUtils {

    @Inject
    public WorkflowNetworkUtils() {
    }

    public void addHeaders(NetworkRequest networkRequest, String deviceId) {
        networkRequest.setDeviceId(deviceId);
        networkRequest.addHeader("DeviceId", deviceId);
    }

    public void prepareRequest(NetworkRequest networkRequest, String deviceId) {
        addHeaders(networkRequest, deviceId);
    }
}
