/*
 * Gson model of a form record's metadata block; with no setters, its values come only from parsed
 * JSON, and a key missing from the JSON leaves its field null, 0 or false.
 */
package app.exif;

import com.google.gson.annotations.SerializedName;

/**
 * The metadata block of a form record: which app, environment, version and form it belongs to, who
 * made and changed it and when, and whether it is marked deleted.
 */
public class AppMetadata {
    /**
     * Held as an int while the other ids are strings, so the JSON value must be readable as an
     * integer or Gson fails the whole parse.
     */
    @SerializedName("appId")
    private int appId;

    @SerializedName("environmentId")
    private String environmentId;

    @SerializedName("tenantId")
    private String tenantId;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("version")
    private String version;

    @SerializedName("formGenyId")
    private String formGenyId;

    @SerializedName("formDataGenyId")
    private String formDataGenyId;

    @SerializedName("recordId")
    private String recordId;

    @SerializedName("parentId")
    private String parentId;

    @SerializedName("createdBy")
    private String createdBy;

    /**
     * Timestamps stay as the strings the JSON holds; nothing here parses or checks their format.
     */
    @SerializedName("createdOn")
    private String createdOn;

    @SerializedName("modifiedBy")
    private String modifiedBy;

    @SerializedName("modifiedOn")
    private String modifiedOn;

    /**
     * The JSON key is isDeleteMarker while the getter is getDeleteMarker; a record without the key
     * reads as not deleted.
     */
    @SerializedName("isDeleteMarker")
    private boolean deleteMarker;

    public int getAppId() {
        return appId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getFormGenyId() {
        return formGenyId;
    }

    public String getFormDataGenyId() {
        return formDataGenyId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public boolean getDeleteMarker() {
        return deleteMarker;
    }
}
