/*
 * Gson model of PIN rules read from PascalCase keys: whether a PIN is enabled, whether it is
 * mandatory, and its length.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class PinSettings {

    @SerializedName("PinEnabled")
    private boolean pinEnabled;
    /**
     * No range is enforced, and a missing key gives 0.
     */
    @SerializedName("PinLength")
    private int pinLength;
    @SerializedName("PinMandatory")
    private boolean pinMandatory;

    public int getPinLength() {
        return this.pinLength;
    }

    public boolean isPinEnabled() {
        return this.pinEnabled;
    }

    public boolean isPinMandatory() {
        return this.pinMandatory;
    }

    public void setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    public void setPinMandatory(boolean pinMandatory) {
        this.pinMandatory = pinMandatory;
    }
}
