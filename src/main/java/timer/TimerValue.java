package timer;

import com.google.gson.annotations.SerializedName;

/** The value of a timer widget sent to the workflow server: the time and the timer's mode. */
public class TimerValue {
    @SerializedName("value")
    private int value;
    @SerializedName("mode")
    private int mode;

    public void setValue(int value) {
        this.value = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public int getMode() {
        return mode;
    }
}
