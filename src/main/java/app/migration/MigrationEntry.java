/*
 * One item of a migration list, binding the JSON keys "Version" and "FormDataGenyId" to version
 * and formDataId, kept as plain strings with no parsing or checks.
 */
package app.migration;

import com.google.gson.annotations.SerializedName;

public class MigrationEntry {
    @SerializedName("Version")
    private String version;

    public String getFormDataId() {
        return formDataId;
    }

    public String getVersion() {
        return version;
    }

    @SerializedName("FormDataGenyId")
    private String formDataId;

    public void setFormDataId(String formDataId) {
        this.formDataId = formDataId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
