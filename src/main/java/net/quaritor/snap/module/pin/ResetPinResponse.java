package net.quaritor.snap.module.pin;

import com.google.gson.annotations.SerializedName;

/** The server's answer to DeviceSettings/resetPinStatus: whether the tenant's PIN was reset. */
public class ResetPinResponse {
    @SerializedName("IsPinReset")
    private boolean pinReset;

    public boolean isPinReset() {
        return pinReset;
    }
}
