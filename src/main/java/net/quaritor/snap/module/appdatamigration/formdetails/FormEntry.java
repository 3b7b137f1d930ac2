/*
 * Holds one form's definition inside the forms map, filled by Gson from the JSON keys named in
 * each SerializedName annotation. FormDetailHelper reads only itemTypeId, which it returns as the
 * workflow item type id. The GUID, formDataGenyId and widget list are kept as parsed, with plain
 * getters and setters and no checks.
 */
package net.quaritor.snap.module.appdatamigration.formdetails;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.quaritor.snap.model.multiformdata.WidgetData;

public class FormEntry {

    @SerializedName("formDataGenyId")
    private String formDataGenyId;

    @SerializedName("formGuid")
    private String formGuid;

    @SerializedName("itemTypeId")
    private String itemTypeId;

    @SerializedName("widgets")
    private List<WidgetData> widgets;

    public String getFormDataGenyId() {
        return formDataGenyId;
    }

    public String getFormGuid() {
        return formGuid;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public List<WidgetData> getWidgets() {
        return widgets;
    }

    public void setFormDataGenyId(String formDataGenyId) {
        this.formDataGenyId = formDataGenyId;
    }

    public void setFormGuid(String formGuid) {
        this.formGuid = formGuid;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setWidgets(List<WidgetData> widgets) {
        this.widgets = widgets;
    }
}
