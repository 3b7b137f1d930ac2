package payload;

/** A signature or file uploaded to S3 for an approval action: its asset id and file extension. */
public class WorkFlowAsset {
    private final String assetId;
    private final String extension;

    public WorkFlowAsset(String assetId, String extension) {
        this.assetId = assetId;
        this.extension = extension;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getExtension() {
        return extension;
    }
}
