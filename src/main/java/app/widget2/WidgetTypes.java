/*
 * Maps each widget kind to the lowercase key string returned by getValue. A constant's name and
 * its key often differ: SWITCH uses flipswitch, RADIO uses radiobuttonlist and FILE uses
 * fileupload. Each key is fixed when its constant is declared and cannot change later.
 */
package app.widget2;

public class WidgetTypes {
    public enum WidgetType {
        TEXT_BOX("textbox"), SWITCH("flipswitch"), RADIO(
                "radiobuttonlist"), CHECKBOX("checkboxlist"), DROPDOWN(
                "dropdown"), DYNAMIC_DROPDOWN("dynamicdropdown"), USER_LIST(
                "userlist"), GROUP_LIST("grouplist"), RATING(
                "rating"), DATE("date"), TIMEPICKER("timepicker"), CAMERA(
                "camera"), AUDIO("audio"), SIGNATURE("signature"), FILE(
                "fileupload"), BARCODE("barcode"), TABLEVIEW(
                "tableview"), REPEATER("repeater"), GEOLOCATION(
                "geolocation"), QRCODE("qrcode"), CHART(
                "chart"), TIMER("timer");

        private final String key;

        WidgetType(String keyName) {
            this.key = keyName;
        }

        public String getValue() {
            return this.key;
        }
    }
}
