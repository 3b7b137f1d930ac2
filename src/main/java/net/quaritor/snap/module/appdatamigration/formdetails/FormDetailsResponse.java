/*
 * Gson target for the form details JSON. The forms map is keyed by form id, and its keys serve as
 * the form id list when an app detail lists none.
 */
package net.quaritor.snap.module.appdatamigration.formdetails;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ConcurrentHashMap;

public class FormDetailsResponse {

    /**
     * Starts as an empty map, so a response that was never parsed still returns a non-null map.
     */
    @SerializedName("forms")
    private ConcurrentHashMap<String, FormEntry> forms = new ConcurrentHashMap<>();


    @SerializedName("metaData")
    private Object metaData;

    public ConcurrentHashMap<String, FormEntry> getForms() {
        return forms;
    }

    public Object getMetaData() {
        return metaData;
    }

    public void setForms(ConcurrentHashMap<String, FormEntry> forms) {
        this.forms = forms;
    }

    public void setMetaData(Object metaData) {
        this.metaData = metaData;
    }
}
