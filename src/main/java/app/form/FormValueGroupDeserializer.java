/*
 * Gson deserializer that turns a JSON object with type and value keys into a FormValueGroup. It
 * reads the type, picks a FormValue subclass for it from a static table keyed by widget type
 * strings, and parses every element of the value array as that class through the Gson context, so
 * adapters registered for those classes still apply. No other keys of the object are read.
 */
package app.form;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.widget2.WidgetTypes.WidgetType;
import workflowform.FormAudioValue;
import workflowform.FormQrcodeValue;
import workflowform.FormSignatureEntryValue;

/**
 * Reads a workflow widget's value group (FormValueGroup) with each value as the class its widget
 * type is written with (WorkflowParserHelper) and read back as (WorkFlowWidgetDataParser); read as
 * a plain FormValue, a value would lose its own fields (a text widget's text, a user's sys id).
 */
public class FormValueGroupDeserializer implements JsonDeserializer<FormValueGroup> {
    /**
     * Filled once in the static block and only read after that; a repeated key would keep the
     * class put last.
     */
    private static final Map<String, Class<? extends FormValue>> VALUE_CLASSES = new HashMap<>();

    static {
        VALUE_CLASSES.put(WidgetType.TEXT_BOX.getValue(), FormTextValue.class);
        VALUE_CLASSES.put(WidgetType.SWITCH.getValue(), FormCheckboxValue.class);
        VALUE_CLASSES.put(WidgetType.RADIO.getValue(), FormLinkedDataValue.class);
        VALUE_CLASSES.put(WidgetType.CHECKBOX.getValue(), FormLinkedScreenValue.class);
        VALUE_CLASSES.put(WidgetType.DROPDOWN.getValue(), FormSelectValue.class);
        VALUE_CLASSES.put(WidgetType.DYNAMIC_DROPDOWN.getValue(), FormChoiceValue.class);
        VALUE_CLASSES.put(WidgetType.USER_LIST.getValue(), FormUserValue.class);
        VALUE_CLASSES.put(WidgetType.GROUP_LIST.getValue(), Group.class);
        VALUE_CLASSES.put(WidgetType.RATING.getValue(), FormRatingValue.class);
        VALUE_CLASSES.put(WidgetType.DATE.getValue(), FormDateValue.class);
        VALUE_CLASSES.put(WidgetType.TIMEPICKER.getValue(), FormTimeValue.class);
        VALUE_CLASSES.put(WidgetType.TIMER.getValue(), FormModeValue.class);
        VALUE_CLASSES.put(WidgetType.CAMERA.getValue(), FormImageValue.class);
        VALUE_CLASSES.put(WidgetType.AUDIO.getValue(), FormAudioValue.class);
        VALUE_CLASSES.put(WidgetType.SIGNATURE.getValue(), FormSignatureEntryValue.class);
        VALUE_CLASSES.put(WidgetType.FILE.getValue(), FormSignatureValue.class);
        VALUE_CLASSES.put(WidgetType.QRCODE.getValue(), FormQrcodeValue.class);
        VALUE_CLASSES.put(WidgetType.CHART.getValue(), FormFileValue.class);
        VALUE_CLASSES.put(WidgetType.GEOLOCATION.getValue(), FormGeoLocationValue.class);
        VALUE_CLASSES.put(WidgetType.BARCODE.getValue(), FormBarcodeValue.class);
        VALUE_CLASSES.put(WidgetType.TABLEVIEW.getValue(), FormListPage.class);
        VALUE_CLASSES.put(WidgetType.REPEATER.getValue(), FormSectionPage.class);
    }

    @Override
    public FormValueGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A JSON element that is not an object makes getAsJsonObject throw, failing the whole
        // parse.
        JsonObject object = json.getAsJsonObject();
        FormValueGroup group = new FormValueGroup();
        JsonElement type = object.get("type");
        group.setType(type == null || type.isJsonNull() ? null : type.getAsString());
        // The type is lowercased with Locale.ROOT before the lookup, so a table key matches only
        // if it is lower case itself; a null, missing or unlisted type falls back to plain
        // FormValue.
        Class<? extends FormValue> valueClass = group.getType() == null ? FormValue.class
                : VALUE_CLASSES.getOrDefault(group.getType().toLowerCase(Locale.ROOT), FormValue.class);
        JsonElement values = object.get("value");
        if (values != null && values.isJsonArray()) {
            for (JsonElement value : values.getAsJsonArray()) {
                // Elements are appended in array order to the list the new group holds; one
                // element that cannot be read as valueClass fails the whole group.
                group.getValue().add(context.deserialize(value, valueClass));
            }
        } else if (values != null && values.isJsonNull()) {
            group.setValue(null);
        }
        return group;
    }
}
