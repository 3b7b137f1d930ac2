package widgetvalue;

import app.widget2.StringWidgetValue;

/** A camera widget's data: its widgetValue is the comma-separated ids of the photos taken. */
public class PhotoWidgetValue extends StringWidgetValue {
}
