/*
 * Holds the metadata of one media attachment, which Gson reads from JSON and writes back, with
 * each field bound to its key by @SerializedName. The class has only the implicit no-argument
 * constructor, so Gson builds instances through it. The initial values below therefore stay in
 * place for any key the JSON leaves out. Instances are the values of WorkflowItem's attachments
 * map, and the getters and setters only read or replace their field.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

import app.exif.ExifMetaData;

public class AssetInfo {
    @SerializedName("assetId")
    private String assetId;
    /**
     * Name, size and extension start as empty strings and duration starts as "0", so a payload
     * missing those keys gives these values instead of null. An explicit JSON null still
     * overwrites them with null.
     */
    @SerializedName("assetName")
    private String assetName = "";
    @SerializedName("assetSize")
    private String assetSize = "";
    @SerializedName("assetDuration")
    private String assetDuration = "0";
    @SerializedName("assetExtension")
    private String assetExtension = "";
    /**
     * Gson reads this field from either "assetPath" or "assetOriginalPath" but always writes it
     * back as "assetPath". If one object carries both keys, Gson keeps whichever comes last.
     */
    @SerializedName(alternate = {"assetOriginalPath"}, value = "assetPath")
    private String assetPath;
    @SerializedName("assetThumbnailPath")
    private String assetThumbnailPath;
    @SerializedName("assetContentType")
    private String assetContentType;
    @SerializedName("assetTag")
    private String assetTag;
    @SerializedName("assetType")
    private String assetType;
    /**
     * As a primitive boolean this reads false when "isDeleteMarker" is missing. The field and
     * accessor names drop the "is" prefix that the JSON key carries.
     */
    @SerializedName("isDeleteMarker")
    private boolean deleteMarker = false;
    @SerializedName("exifMetadata")
    private ExifMetaData exifMetadata;
    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId;

    public String getAssetContentType() {
        return this.assetContentType;
    }

    public String getAssetDuration() {
        return this.assetDuration;
    }

    public String getAssetExtension() {
        return this.assetExtension;
    }

    public String getAssetId() {
        return this.assetId;
    }

    public String getAssetName() {
        return this.assetName;
    }

    public String getAssetPath() {
        return this.assetPath;
    }

    public String getAssetSize() {
        return this.assetSize;
    }

    public String getAssetTag() {
        return this.assetTag;
    }

    public String getAssetThumbnailPath() {
        return this.assetThumbnailPath;
    }

    public String getAssetType() {
        return this.assetType;
    }

    public ExifMetaData getExifMetadata() {
        return this.exifMetadata;
    }

    public String getWidgetDataGenyId() {
        return this.widgetDataGenyId;
    }

    public boolean isDeleteMarker() {
        return this.deleteMarker;
    }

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

    public void setAssetSize(String assetSize) {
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
