/*
 * Gson model of one asset of a form record. Many accessors are aliases over a few fields: the
 * asset id, name, type and tag each also have a short getter, and the record's path and the
 * device-local path are each read and written through several names, so a write through one name
 * is seen through all the others. Fields that have no setter, such as state, mode and from, get
 * their values only from parsed JSON.
 */
package app.exif;

import com.google.gson.annotations.SerializedName;

/**
 * One asset of a form record (photo, video, file, signature ...): its ids, where it is stored and
 * what it is. The asset path is the path the record names (path); the local path is the file on
 * this device (fullPath, filePath). id is the asset id, name the asset name, type and tag the
 * asset type and tag.
 */
public class AssetData {
    @SerializedName("assetId")
    private String assetId;

    @SerializedName("assetGenyId")
    private String assetGenyId;

    @SerializedName("assetName")
    private String assetName;

    @SerializedName("fileName")
    private String fileName;

    /**
     * Gson reads this field from assetPath or assetOriginalPath; when both keys appear, the one
     * parsed last wins, and serializing always writes the assetPath key.
     */
    @SerializedName(value = "assetPath", alternate = {"assetOriginalPath"})
    private String assetPath;

    /**
     * The file on this device, apart from assetPath: setLocalPath and setFullPath both write it,
     * and getLocalPath, getFullPath and getFilePath all read it.
     */
    @SerializedName("localPath")
    private String localPath;

    @SerializedName("fileUri")
    private String fileUri;

    /**
     * Read through getThumbnailPath but written through setAssetThumbnailPath; the two names
     * differ.
     */
    @SerializedName("assetThumbnailPath")
    private String assetThumbnailPath;

    @SerializedName("assetType")
    private String assetType;

    @SerializedName("assetTag")
    private String assetTag;

    @SerializedName("assetDescription")
    private String assetDescription;

    /**
     * Starts empty, so getDuration returns an empty string rather than null when the JSON has no
     * assetDuration key.
     */
    @SerializedName("assetDuration")
    private String assetDuration = "";

    @SerializedName("assetExtension")
    private String assetExtension;

    /**
     * Kept as a string; nothing here converts it to a number.
     */
    @SerializedName("assetSize")
    private String assetSize;

    @SerializedName("state")
    private String state;

    @SerializedName("caption")
    private String caption;

    @SerializedName("mode")
    private String mode;

    /**
     * Primitive, so a record without this key reads as false.
     */
    @SerializedName("dataEnabled")
    private boolean dataEnabled;

    @SerializedName("from")
    private String from;

    @SerializedName("additionalInfo")
    private String additionalInfo;

    /**
     * A nested object with its own fields, null when the record has none; setExifMetadata swaps
     * the whole reference rather than merging fields.
     */
    @SerializedName("exifMetadata")
    private ExifMetaData exifMetadata;

    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId;

    public String getAssetId() {
        return assetId;
    }

    public String getId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetGenyId() {
        return assetGenyId;
    }

    public void setAssetGenyId(String assetGenyId) {
        this.assetGenyId = assetGenyId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getPath() {
        return assetPath;
    }

    /**
     * getPath and getServerPath both return the same field as getAssetPath.
     */
    public String getServerPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    /**
     * Writes the same field as setAssetPath, so whichever of the two runs last decides the value.
     */
    public void setPath(String path) {
        this.assetPath = path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFullPath() {
        return localPath;
    }

    public String getFilePath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFullPath(String fullPath) {
        this.localPath = fullPath;
    }

    /**
     * There is no setter, so only parsed JSON fills this.
     */
    public String getFileUri() {
        return fileUri;
    }

    public String getThumbnailPath() {
        return assetThumbnailPath;
    }

    public void setAssetThumbnailPath(String assetThumbnailPath) {
        this.assetThumbnailPath = assetThumbnailPath;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getType() {
        return assetType;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public String getTag() {
        return assetTag;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public String getAssetDescription() {
        return assetDescription;
    }

    /**
     * The only getter for assetDuration; there is no getAssetDuration.
     */
    public String getDuration() {
        return assetDuration;
    }

    public void setAssetDuration(String assetDuration) {
        this.assetDuration = assetDuration;
    }

    public String getAssetExtension() {
        return assetExtension;
    }

    public void setAssetExtension(String assetExtension) {
        this.assetExtension = assetExtension;
    }

    public String getAssetSize() {
        return assetSize;
    }

    public void setAssetSize(String assetSize) {
        this.assetSize = assetSize;
    }

    public String getState() {
        return state;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMode() {
        return mode;
    }

    public boolean isDataEnabled() {
        return dataEnabled;
    }

    public String getFrom() {
        return from;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public ExifMetaData getExifMetadata() {
        return exifMetadata;
    }

    public void setExifMetadata(ExifMetaData exifMetadata) {
        this.exifMetadata = exifMetadata;
    }

    public String getWidgetDataGenyId() {
        return widgetDataGenyId;
    }

    public void setWidgetDataGenyId(String widgetDataGenyId) {
        this.widgetDataGenyId = widgetDataGenyId;
    }
}
