/*
 * An approval-action body filled through setters alone. Its fields line up with
 * WorkFlowInboxParams' getters: signature is the uploaded asset's id plus "." and its extension,
 * signatureId the asset id, assetName the signature file's name, and assetVersion the app id.
 */
package payload;

/** The body of approvals/{id}/action: the action taken, the comment and the uploaded signature. */
public class WorkFlowActionBody {
    private String action;
    private String comment;
    private String signature;
    private String signatureId;
    private String assetName;
    /**
     * Stays 0 when setAssetVersion is never called.
     */
    private int assetVersion;

    public void setAction(String action) {
        this.action = action;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setAssetVersion(int assetVersion) {
        this.assetVersion = assetVersion;
    }
}
