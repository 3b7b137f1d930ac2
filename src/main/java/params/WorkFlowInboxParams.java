package params;

import java.io.File;

import payload.WorkFlowAsset;

/**
 * An approval action the web app asks for: the approval, the action and comment, and the signature
 * file (actionSignatureAssetUrl, read as the signature file path) that is uploaded first. The
 * uploaded asset gives the signature's id and name in the action body; the asset version is the
 * app id, under which assets are kept in S3.
 */
public class WorkFlowInboxParams {
    private int appId;
    private String deviceId;
    private String environmentId;
    private String appVersion;
    private String itemTypeId;
    private String workflowItemSysId;
    private String workflowApprovalSysId;
    private String action;
    private String comments;
    private int updates;
    private String actionSignatureAssetUrl = "";
    private WorkFlowAsset asset;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getWorkFlowItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setWorkflowItemSysId(String workflowItemSysId) {
        this.workflowItemSysId = workflowItemSysId;
    }

    public String getWorkflowApprovalSysId() {
        return workflowApprovalSysId;
    }

    public void setWorkflowApprovalSysId(String workflowApprovalSysId) {
        this.workflowApprovalSysId = workflowApprovalSysId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getComment() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

    public String getSignatureFilePath() {
        return actionSignatureAssetUrl;
    }

    public String getFilePath() {
        return actionSignatureAssetUrl;
    }

    public void setActionSignatureAssetUrl(String actionSignatureAssetUrl) {
        this.actionSignatureAssetUrl = actionSignatureAssetUrl;
    }

    /** The name of the signature file, or "" when the action has none. */
    public String getFileName() {
        return actionSignatureAssetUrl == null || actionSignatureAssetUrl.isEmpty()
                ? "" : new File(actionSignatureAssetUrl).getName();
    }

    public int getAssetVersion() {
        return appId;
    }

    public void setAsset(WorkFlowAsset asset) {
        this.asset = asset;
    }

    public String getSignatureId() {
        return asset == null ? null : asset.getAssetId();
    }

    public String getSignature() {
        return asset == null ? null : asset.getAssetId() + "." + asset.getExtension();
    }

    public String getAssetName() {
        return getFileName();
    }
}
