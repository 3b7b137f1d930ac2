package timerwidget;

import com.google.gson.annotations.SerializedName;

import app.widget2.WidgetMetadata;
import timer.TimerValue;

/** A timer widget's data: its widgetValue holds the time and the timer's mode. */
public class TimerWidgetValue extends WidgetMetadata {
    @SerializedName("widgetValue")
    private TimerValue widgetValue;

    public TimerValue getWidgetValue() {
        return widgetValue;
    }
}
