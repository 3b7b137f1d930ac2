package fieldextraction;

import com.google.inject.Inject;

import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.utils.GsonHelper;

/** Gives the text a list view shows for a stored widget value: text as it is, other values as JSON. */
public class FieldExtractionProcessor {
    private final GsonHelper gsonHelper;

    @Inject
    public FieldExtractionProcessor(GsonHelper gsonHelper) {
        this.gsonHelper = gsonHelper;
    }

    public String extractFieldValue(WidgetData widgetData) {
        Object value = widgetData.getWidgetValue();
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return gsonHelper.toJson(value);
    }
}
