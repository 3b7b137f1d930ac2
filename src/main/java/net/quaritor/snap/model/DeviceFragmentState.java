/*
 * Records, for one device id, whether a fragment is active; the flag starts false and the id null
 * until their setters run.
 */
package net.quaritor.snap.model;

public class DeviceFragmentState {

    private String deviceId;
    private boolean fragmentActive;

    public String getDeviceId() {
        return this.deviceId;
    }

    public boolean isFragmentActive() {
        return this.fragmentActive;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFragmentActive(boolean fragmentActive) {
        this.fragmentActive = fragmentActive;
    }
}
