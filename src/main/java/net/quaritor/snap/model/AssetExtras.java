/*
 * Parcelable description of one asset: id, path, thumbnail path, whether annotation is allowed, a
 * data-enabled flag kept as text, a mode and an origin. writeToParcel and CREATOR.createFromParcel
 * must keep the same order: three strings, an int for annotation, then origin, data-enabled text
 * and mode. Only the path and the origin can change after construction.
 */
package net.quaritor.snap.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetExtras implements Parcelable
{
    /**
     * Not a constructor argument; it is set through setFrom, and CREATOR restores it that way
     * after unparceling.
     */
    private String assetFrom;
    private String assetPath;
    private final String assetId;
    private final String thumbnailPath;
    /**
     * Kept as the raw string and parsed again on each isDataEnabled call.
     */
    private final String dataEnabled;
    private final boolean allowAnnotation;
    private final String mode;

    public AssetExtras(String assetId, String assetPath, String assetThumbnailPath, boolean allowAnnotation, String isFieldDataEnabled, String mode) {
        this.assetId = assetId;
        this.assetPath = assetPath;
        this.thumbnailPath = assetThumbnailPath;
        this.allowAnnotation = allowAnnotation;
        this.dataEnabled = isFieldDataEnabled;
        this.mode = mode;
    }

    public String getFrom() {
        return assetFrom;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getMode() {
        return mode;
    }

    public boolean isAllowAnnotation() {
        return allowAnnotation;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so null, "1" or "yes"
     * all read as false.
     */
    public boolean isDataEnabled() {return Boolean.parseBoolean(dataEnabled);}

    public void setFrom(String assetFrom){
        this.assetFrom = assetFrom;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        // The boolean travels as 1 or 0, and the reader treats only 1 as true.
        int annotationInfo = 0;
        if(allowAnnotation){
            annotationInfo = 1;
        }

        out.writeString(assetId);
        out.writeString(assetPath);
        out.writeString(thumbnailPath);
        out.writeInt(annotationInfo);
        // The origin goes after the int rather than with the constructor strings, and CREATOR
        // reads it back from that same slot.
        out.writeString(getFrom());
        out.writeString(dataEnabled);
        out.writeString(mode);
    }

    public static final Creator<AssetExtras> CREATOR = new Creator<AssetExtras>(){
        public AssetExtras createFromParcel(Parcel source){
            String assetId;
            String assetPath;
            String assetThumbnailPath;
            String from;
            String isFieldDataEnabled;
            boolean isAllowAnnotation = false;
            int annotationAllowed;

            assetId = source.readString();
            assetPath = source.readString();
            assetThumbnailPath = source.readString();
            annotationAllowed = source.readInt();
            // Any value other than 1 leaves annotation disallowed.
            if(annotationAllowed == 1){
                isAllowAnnotation = true;
            }
            from = source.readString();
            isFieldDataEnabled = source.readString();
            String mode = source.readString();
            AssetExtras assetExtras = new AssetExtras(assetId, assetPath, assetThumbnailPath, isAllowAnnotation, isFieldDataEnabled, mode);
            assetExtras.setFrom(from);

            return assetExtras;
        }

        // Part of the Parcelable contract, used to create typed arrays when unparceling
        // collections of this class.
        public AssetExtras[]newArray(int size){
            return new AssetExtras[size];
        }
    };
}
