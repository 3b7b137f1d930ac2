/*
 * Gson-mapped description of one attached asset inside a create request document. Each field is
 * bound to an explicit JSON key, so renaming a Java field does not change the wire format. The
 * getters and setters read and write the fields with no checks or conversion.
 */
package net.quaritor.snap.module.workflow.models.requests.create;

import com.google.gson.annotations.SerializedName;

import app.exif.ExifMetaData;

public class WorkFlowCreateRequestAttachment {

    /**
     * Text fields default to an empty string, so they serialize as "" when never set. assetId,
     * assetPath, assetThumbnailPath, exifMetadata and widgetDataGenyId start as null, and Gson's
     * default settings leave them out of the JSON.
     */
    @SerializedName("assetContentType")
    private String assetContentType = "";

    /**
     * Duration is held as text and defaults to "0" rather than to an empty string.
     */
    @SerializedName("assetDuration")
    private String assetDuration = "0";

    @SerializedName("assetExtension")
    private String assetExtension = "";

    @SerializedName("assetId")
    private String assetId;

    @SerializedName("assetName")
    private String assetName = "";

    @SerializedName("assetPath")
    private String assetPath;

    /**
     * Size is a primitive long, so it is always written, as 0 when never set.
     */
    @SerializedName("assetSize")
    private long assetSize = 0L;

    @SerializedName("assetTag")
    private String assetTag = "";

    @SerializedName("assetThumbnailPath")
    private String assetThumbnailPath;

    @SerializedName("assetType")
    private String assetType = "";

    @SerializedName("exifMetadata")
    private ExifMetaData exifMetadata;

    /**
     * The JSON key is "isDeleteMarker" while the field is deleteMarker; Gson follows the
     * annotation, and the getter uses the boolean isX naming. The field defaults to false.
     */
    @SerializedName("isDeleteMarker")
    private boolean deleteMarker;

    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId;

    public String getAssetContentType() {
        return assetContentType;
    }

    public String getAssetDuration() {
        return assetDuration;
    }

    public String getAssetExtension() {
        return assetExtension;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public long getAssetSize() {
        return assetSize;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public String getAssetThumbnailPath() {
        return assetThumbnailPath;
    }

    public String getAssetType() {
        return assetType;
    }

    public ExifMetaData getExifMetadata() {
        return exifMetadata;
    }

    public String getWidgetDataGenyId() {
        return widgetDataGenyId;
    }

    public boolean isDeleteMarker() {
        return deleteMarker;
    }

    /**
     * Setters store the argument as given, so passing null replaces a default empty string with
     * null, which Gson then omits by default.
     */
    public void setAssetContentType(String assetContentType) {
        this.assetContentType = assetContentType;
    }

    public void setAssetDuration(String assetDuration) {
        this.assetDuration = assetDuration;
    }

    public void setAssetExtension(String assetExtension) {
        this.assetExtension = assetExtension;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setAssetSize(long assetSize) {
        this.assetSize = assetSize;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public void setAssetThumbnailPath(String assetThumbnailPath) {
        this.assetThumbnailPath = assetThumbnailPath;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setDeleteMarker(boolean deleteMarker) {
        this.deleteMarker = deleteMarker;
    }

    public void setExifMetadata(ExifMetaData exifMetadata) {
        this.exifMetadata = exifMetadata;
    }

    public void setWidgetDataGenyId(String widgetDataGenyId) {
        this.widgetDataGenyId = widgetDataGenyId;
    }
}
