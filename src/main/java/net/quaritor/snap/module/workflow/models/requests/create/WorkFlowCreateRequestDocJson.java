/*
 * Gson-mapped data payload of a create request document, holding identifiers, a type string and
 * the widget values keyed by string.
 */
package net.quaritor.snap.module.workflow.models.requests.create;

import com.google.gson.annotations.SerializedName;

import app.form.FormValueGroup;
import app.status.AppEnums;

import java.util.concurrent.ConcurrentHashMap;

public class WorkFlowCreateRequestDocJson {

    @SerializedName("appVersionId")
    private String appVersionId;

    @SerializedName("sysId")
    private String sysId;

    /**
     * Defaults to the APPDATA kind's value from AppEnums, so a payload built without setType still
     * carries a type.
     */
    @SerializedName("type")
    private String type = AppEnums.AppDataKind.APPDATA.getValue();

    /**
     * Starts empty. getWidgets returns this live map, so puts through it change what is
     * serialized, and setWidgets swaps out the whole map.
     */
    @SerializedName("widgets")
    private ConcurrentHashMap<String, FormValueGroup> widgets = new ConcurrentHashMap<>();

    public String getAppVersionId() {
        return appVersionId;
    }

    public String getSysId() {
        return sysId;
    }

    public String getType() {
        return type;
    }

    public ConcurrentHashMap<String, FormValueGroup> getWidgets() {
        return widgets;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidgets(ConcurrentHashMap<String, FormValueGroup> widgets) {
        this.widgets = widgets;
    }


}
