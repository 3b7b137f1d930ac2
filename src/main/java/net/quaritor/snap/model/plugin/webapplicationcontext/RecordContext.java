/*
 * Gson model of the state of one form's record: form id, mode, record id, workflow id and two
 * flags. The defaults describe a record that is editable, not under online edit, with an empty
 * workflow id; they hold when Gson builds the object through the no-argument constructor and the
 * JSON omits those keys.
 */
package net.quaritor.snap.model.plugin.webapplicationcontext;

import com.google.gson.annotations.SerializedName;

public class RecordContext {
    @SerializedName("formDataGenyId")
    private String formDataGenyId;

    @SerializedName("mode")
    private String mode;

    @SerializedName("recordId")
    private String recordId;

    /**
     * The field keeps the is prefix while its accessors are isEditable and setEditable; Gson goes
     * by the annotation, so the JSON key stays isEditable.
     */
    @SerializedName("isEditable")
    private boolean isEditable = true;

    @SerializedName("isOnlineRecordEdit")
    private boolean isOnlineRecordEdit = false;

    @SerializedName("workFlowDataGenyId")
    private String workFlowDataGenyId = "";

    public String getFormDataGenyId() {
        return formDataGenyId;
    }

    public String getMode() {
        return mode;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getWorkFlowDataGenyId() {
        return workFlowDataGenyId;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isOnlineRecordEdit() {
        return isOnlineRecordEdit;
    }

    public void setEditable(final boolean editable) {
        isEditable = editable;
    }

    public void setFormDataGenyId(final String formDataGenyIdValue) {
        this.formDataGenyId = formDataGenyIdValue;
    }

    public void setMode(final String modeValue) {
        this.mode = modeValue;
    }

    public void setOnlineRecordEdit(final boolean onlineRecordEdit) {
        isOnlineRecordEdit = onlineRecordEdit;
    }

    public void setRecordId(final String recordIdValue) {
        this.recordId = recordIdValue;
    }

    public void setWorkFlowDataGenyId(final String workFlowDataGenyIdValue) {
        this.workFlowDataGenyId = workFlowDataGenyIdValue;
    }
}
