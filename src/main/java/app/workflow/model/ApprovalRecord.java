/*
 * Holds one approval item as exchanged in JSON through Gson, each field bound to the key in its
 * @SerializedName. Nested objects such as MetaData, WorkflowState and SentBackDetails, and the
 * widgets and assets maps, are bound through their own types, while the approvalStatus,
 * approvalDetails and approvalHistory sections stay raw JSON trees. For the approve, reject and
 * send-back actions, a set of flags says whether a comment or signature is offered or required.
 * Keys missing from the JSON leave a field at its Java default or at the value the constructor
 * set. RecordPage carries lists of these records.
 */
package app.workflow.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import app.form.FormValueGroup;
import app.status.AppEnums;
import app.workflow.model2.AssetInfo;
import app.workflow.model2.SentBackDetails;

import java.util.concurrent.ConcurrentHashMap;

public class ApprovalRecord
{
    /**
     * Null unless the JSON carries a workflowSentBackDetails object; isSentBack is a separate flag
     * and is not derived from it, so the two are read independently.
     */
    @SerializedName("workflowSentBackDetails")
    private SentBackDetails workflowSentBackDetails;

    @SerializedName("showApproverEditOption")
    private boolean showApproverEditOption;

    @SerializedName("lastUpdateDate")
    private String lastUpdateDate;

    @SerializedName("createDate")
    private String createDate;

    @SerializedName("approvalActionedOn")
    private String approvalActionedOn;

    @SerializedName("id")
    private String id;

    @SerializedName("workflowId")
    private String workflowId;

    @SerializedName("approvalSysId")
    private String approvalSysId;

    /**
     * Stays 0 when the JSON has no approvalStatusId, so 0 cannot be told apart from a missing
     * value; approvalStatusName is stored apart and is not derived from this id.
     */
    @SerializedName("approvalStatusId")
    private int approvalStatusId;

    @SerializedName("approvalStatusName")
    private String approvalStatusName;

    @SerializedName("lastModifiedOn")
    private String lastModifiedOn;

    @SerializedName("metaData")
    private MetaData metaData;

    /**
     * Unlike assets, this map is not created by the constructor, so getWidgets returns null until
     * JSON or setWidgets fills it; as a ConcurrentHashMap it rejects null keys and values with a
     * NullPointerException.
     */
    @SerializedName("widgets")
    private ConcurrentHashMap<String, FormValueGroup> widgets;

    @SerializedName("workflowState")
    private WorkflowState workflowState;

    @SerializedName("showApprovalCommentOption")
    private boolean showApprovalCommentOption;

    @SerializedName("showRejectCommentOption")
    private boolean showRejectCommentOption;

    @SerializedName("showSendBackCommentOption")
    private boolean showSendBackCommentOption;

    @SerializedName("showSendBackOption")
    private boolean showSendBackOption;

    /**
     * Each of these comment and signature flags is read on its own; no code here links a Required
     * flag to the matching Option flag, and every one is false when its key is absent.
     */
    @SerializedName("approvalCommentRequired")
    private boolean approvalCommentRequired;

    @SerializedName("rejectCommentRequired")
    private boolean rejectCommentRequired;

    @SerializedName("sendBackCommentRequired")
    private boolean sendBackCommentRequired;

    @SerializedName("showApprovalSignatureRequired")
    private boolean showApprovalSignatureRequired;

    @SerializedName("showApprovalSignatureOption")
    private boolean showApprovalSignatureOption;

    @SerializedName("showRejectSignatureOption")
    private boolean showRejectSignatureOption;

    @SerializedName("showRejectSignatureRequired")
    private boolean showRejectSignatureRequired;

    @SerializedName("showSendBackSignatureOption")
    private boolean showSendBackSignatureOption;

    @SerializedName("showSendBackSignatureRequired")
    private boolean showSendBackSignatureRequired;

    /**
     * Stays 0 when the JSON omits updates; its value is taken as sent and nothing here increments
     * it.
     */
    @SerializedName("updates")
    private int updates;

    @SerializedName("isSentBack")
    private boolean isSentBack;

    /**
     * Set by the constructor to the APPDATA kind's value, so a record built in code, or read from
     * JSON without a type key, keeps that value.
     */
    @SerializedName("type")
    private String type;
    /** The server's approval status, details and history, handed on to the app as they came. */
    @SerializedName("approvalStatus")
    private JsonElement approvalStatus;
    /**
     * Like approvalStatus, read as a raw JSON tree rather than a class; null when the key is
     * absent, so callers must check before walking it.
     */
    @SerializedName("approvalDetails")
    private JsonElement approvalDetails;
    /**
     * Held as a raw JSON tree and null when absent; getApprovalHistory returns this same object,
     * so edits made through it change the record.
     */
    @SerializedName("approvalHistory")
    private JsonElement approvalHistory;


    /**
     * Created empty by the constructor, so getAssets is non-null for new records and for JSON
     * without an assets key; an explicit JSON null or setAssets(null) can still leave it null.
     */
    @SerializedName("assets")
    private ConcurrentHashMap<String, AssetInfo> assets;


    public boolean getShowRejectSignatureRequired ( ) { return showRejectSignatureRequired; }

    public boolean getShowSendBackCommentOption ( ) { return showSendBackCommentOption; }

    public boolean getShowSendBackOption ( ) { return showSendBackOption; }

    public boolean getShowSendBackSignatureRequired ( ) { return showSendBackSignatureRequired; }

    /**
     * Starts true here and is set true again in the constructor, so a record whose JSON omits
     * isEditPermission or isDeletePermission reports true from its getter, not false.
     */
    @SerializedName("isEditPermission")
    private boolean isEditPermission = true;

    @SerializedName("isDeletePermission")
    private boolean isDeletePermission = true;


    /**
     * Runs before Gson fills fields from JSON; widgets, metaData and workflowState are not created
     * here and stay null unless their keys are present.
     */
    public ApprovalRecord ( )
    {
        this.type = AppEnums.AppDataKind.APPDATA.getValue();
        this.assets = new ConcurrentHashMap<>( );
        this.isEditPermission = true;
        this.isDeletePermission = true;
    }


    public String getApprovalActionedOn ( ) { return approvalActionedOn; }

    public String getApprovalSysId ( ) { return approvalSysId; }

    /**
     * Returns the live map, not a copy, so entries added through it go straight into this record;
     * ConcurrentHashMap lets several threads do that at once.
     */
    public ConcurrentHashMap<String, AssetInfo> getAssets ( ) { return assets; }

    public String getCreateDate ( ) { return createDate; }

    public String getId ( ) { return id; }

    public String getLastModifiedOn ( ) { return lastModifiedOn; }

    public String getLastUpdateDate ( ) { return lastUpdateDate; }

    public MetaData getMetaData ( ) {return metaData; }

    public String getType ( ) { return type; }

    public int getUpdates ( ) { return updates; }

    public ConcurrentHashMap<String, FormValueGroup> getWidgets ( ) { return widgets; }

    public String getWorkflowId ( ) { return workflowId; }

    public SentBackDetails getWorkflowSentBackDetails ( ) { return workflowSentBackDetails; }

    public WorkflowState getWorkflowState ( ) { return workflowState; }

    public boolean getApprovalCommentRequired ( ) { return approvalCommentRequired; }

    public boolean getIsDeletePermission ( ) { return isDeletePermission; }

    public boolean getIsEditPermission ( ) { return isEditPermission; }

    public int getApprovalStatusId ( ) { return approvalStatusId; }

    public String getApprovalStatusName ( ) { return approvalStatusName; }

    public boolean getRejectCommentRequired ( ) { return rejectCommentRequired; }

    public boolean getSendBackCommentRequired ( ) { return sendBackCommentRequired; }

    public boolean getIsSentBack ( ) { return isSentBack; }

    public boolean getShowApprovalCommentOption ( ) { return showApprovalCommentOption; }

    public boolean getShowApprovalSignatureOption ( ) { return showApprovalSignatureOption; }

    public boolean getShowApprovalSignatureRequired ( ) { return showApprovalSignatureRequired; }

    public boolean getShowApproverEditOption ( ) { return showApproverEditOption; }

    public boolean getShowRejectCommentOption ( ) { return showRejectCommentOption; }

    public boolean getShowRejectSignatureOption ( ) { return showRejectSignatureOption; }

    public boolean getShowSendBackSignatureOption ( ) { return showSendBackSignatureOption; }


    public void setApprovalActionedOn ( String approvalActionedOn ) { this.approvalActionedOn = approvalActionedOn; }

    public void setApprovalCommentRequired ( boolean approvalCommentRequired ) { this.approvalCommentRequired = approvalCommentRequired; }

    public void setApprovalStatusId ( int approvalStatusId ) { this.approvalStatusId = approvalStatusId; }

    public void setApprovalStatusName ( String approvalStatusName ) { this.approvalStatusName = approvalStatusName; }

    public void setApprovalSysId ( String approvalSysId ) { this.approvalSysId = approvalSysId; }

    /**
     * Replaces the map outright, dropping the constructor's empty map; a null argument is stored
     * as is, after which getAssets returns null.
     */
    public void setAssets ( ConcurrentHashMap<String, AssetInfo> assets ) { this.assets = assets; }

    public void setCreateDate ( String createDate ) { this.createDate = createDate; }

    public void setIsDeletePermission ( boolean deletePermission ) { isDeletePermission = deletePermission; }

    public void setIsEditPermission ( boolean editPermission ) { isEditPermission = editPermission; }

    public void setId ( String id ) { this.id = id; }

    public void setLastModifiedOn ( String lastModifiedOn ) { this.lastModifiedOn = lastModifiedOn; }

    public void setLastUpdateDate ( String lastUpdateDate ) { this.lastUpdateDate = lastUpdateDate; }

    public void setMetaData ( MetaData metaData ) { this.metaData = metaData; }

    public void setRejectCommentRequired ( boolean rejectCommentRequired ) { this.rejectCommentRequired = rejectCommentRequired; }

    public void setSendBackCommentRequired ( boolean sendBackCommentRequired ) { this.sendBackCommentRequired = sendBackCommentRequired; }

    public void setIsSentBack ( boolean sentBack ) { isSentBack = sentBack; }

    public void setShowApprovalCommentOption ( boolean showApprovalCommentOption ) { this.showApprovalCommentOption = showApprovalCommentOption; }

    public void setShowApprovalSignatureOption ( boolean showApprovalSignatureOption ) { this.showApprovalSignatureOption = showApprovalSignatureOption; }

    public void setShowApprovalSignatureRequired ( boolean showApprovalSignatureRequired ) { this.showApprovalSignatureRequired = showApprovalSignatureRequired; }

    public void setShowApproverEditOption ( boolean showApproverEditOption ) { this.showApproverEditOption = showApproverEditOption; }

    public void setShowRejectCommentOption ( boolean showRejectCommentOption ) { this.showRejectCommentOption = showRejectCommentOption; }

    public void setShowRejectSignatureOption ( boolean showRejectSignatureOption ) { this.showRejectSignatureOption = showRejectSignatureOption; }

    public void setShowRejectSignatureRequired ( boolean showRejectSignatureRequired ) { this.showRejectSignatureRequired = showRejectSignatureRequired; }

    public void setShowSendBackCommentOption ( boolean showSendBackCommentOption ) { this.showSendBackCommentOption = showSendBackCommentOption; }

    public void setShowSendBackOption ( boolean showSendBackOption ) { this.showSendBackOption = showSendBackOption; }

    public void setShowSendBackSignatureOption ( boolean showSendBackSignatureOption ) { this.showSendBackSignatureOption = showSendBackSignatureOption; }

    public void setShowSendBackSignatureRequired ( boolean showSendBackSignatureRequired ) { this.showSendBackSignatureRequired = showSendBackSignatureRequired; }

    public void setType ( String type ) { this.type = type; }

    public void setUpdates ( int updates ) { this.updates = updates; }

    /**
     * Stores the given map itself, so later changes the caller makes to it show in this record.
     */
    public void setWidgets ( ConcurrentHashMap<String, FormValueGroup> widgets ) { this.widgets = widgets; }

    public void setWorkflowId ( String workflowId ) { this.workflowId = workflowId; }

    public void setWorkflowSentBackDetails ( SentBackDetails workflowSentBackDetails ) { this.workflowSentBackDetails = workflowSentBackDetails; }

    public void setWorkflowState ( WorkflowState workflowState ) { this.workflowState = workflowState; }

    /**
     * Returns the stored tree itself, which is null when approvalStatus was absent from the JSON.
     */
    public JsonElement getApprovalStatus() {
        return approvalStatus;
    }

    public JsonElement getApprovalDetails() {
        return approvalDetails;
    }

    public JsonElement getApprovalHistory() {
        return approvalHistory;
    }

    public void setApprovalStatus(JsonElement approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setApprovalDetails(JsonElement approvalDetails) {
        this.approvalDetails = approvalDetails;
    }

    public void setApprovalHistory(JsonElement approvalHistory) {
        this.approvalHistory = approvalHistory;
    }
}
