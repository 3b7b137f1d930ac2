/*
 * Holds one workflow record as read from the server: identifiers, status and approval state, and
 * audit fields for who created and last updated it. It also carries the form data, the
 * attachments, and the flags that decide which approve, reject and send-back controls appear and
 * whether each needs a comment or signature. Gson fills it through the implicit no-argument
 * constructor, so initialized fields keep their values when a key is missing. It appears singly in
 * WorkflowItemResponse and as list entries in WorkflowItemListResponse and WorkflowItemPage, and
 * its accessors only read or replace fields without keeping any rules between them.
 */
package app.workflow.model2;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestDocJson;

import java.util.concurrent.ConcurrentHashMap;

public class WorkflowItem {
    /**
     * Server identifiers for the item and its approval; both are plain strings that stay null when
     * missing.
     */
    @SerializedName("workflowItemSysId")
    private String workflowItemSysId;
    @SerializedName("approvalSysId")
    private String approvalSysId;
    /**
     * This display id is kept apart from the system id above, and nothing here derives one from
     * the other.
     */
    @SerializedName("workflowItemDisplayId")
    private String workflowItemDisplayId;
    @SerializedName("workflowItemTypeSysId")
    private String workflowItemTypeSysId;
    /**
     * The numeric status, its display text and its style are set independently. A caller that
     * changes the id must also set the text and style to keep the three matching.
     */
    @SerializedName("workflowItemStatusId")
    private int workflowItemStatusId;
    @SerializedName("workflowItemStatusText")
    private String workflowItemStatusText;
    @SerializedName("workflowItemStatusStyle")
    private String workflowItemStatusStyle;
    /**
     * approvalStatusId starts at 0 and approvalStatusName at "", and these are the values kept
     * when the JSON omits the approval status keys.
     */
    @SerializedName("approvalStatusId")
    private int approvalStatusId = 0;
    @SerializedName("approvalStatusName")
    private String approvalStatusName = "";
    /**
     * number and updates are primitive ints, so a missing key reads as 0; updates is also
     * initialized to 0 explicitly.
     */
    @SerializedName("number")
    private int number;
    @SerializedName("updates")
    private int updates = 0;
    /**
     * As a primitive boolean, a missing "active" key reads as false.
     */
    @SerializedName("active")
    private boolean active;
    @SerializedName("appVersionId")
    private String appVersionId;
    @SerializedName("createByDeviceId")
    private String createByDeviceId;
    @SerializedName("lastUpdateByDeviceId")
    private String lastUpdateByDeviceId;
    /**
     * The creator and last-updater ids are ints, while the matching device ids and dates are
     * strings. Dates are kept as the received text and are not parsed here.
     */
    @SerializedName("createById")
    private int createById;
    @SerializedName("createDate")
    private String createDate;
    @SerializedName("lastUpdateById")
    private int lastUpdateById;
    @SerializedName("lastUpdateDate")
    private String lastUpdateDate;
    /**
     * The creator's name, email and initials are taken as the server sends them; the initials are
     * not computed from the name here.
     */
    @SerializedName("createByUserName")
    private String createByUserName;
    @SerializedName("createByUserEmail")
    private String createByUserEmail;
    @SerializedName("createByUserInitials")
    private String createByUserInitials;
    /**
     * The item's form content, mapped into the same type used for create-request documents.
     */
    @SerializedName("dataJson")
    private WorkFlowCreateRequestDocJson dataJson;
    /**
     * Attachments are keyed by string, with an AssetInfo as each value. ConcurrentHashMap rejects
     * null keys and values, and because the map starts empty an absent key gives an empty map.
     * Gson instantiates the declared ConcurrentHashMap type when reading.
     */
    @SerializedName("attachments")
    private ConcurrentHashMap<String, AssetInfo> attachments = new ConcurrentHashMap();
    /**
     * For approve, reject and send back, one group of flags says whether a comment box or
     * signature option is shown and another says whether it is required. Each is a separate
     * primitive boolean defaulting to false, and nothing here ties a required input to its shown
     * flag.
     */
    @SerializedName("showApprovalCommentOption")
    private boolean showApprovalCommentOption;
    @SerializedName("showRejectCommentOption")
    private boolean showRejectCommentOption;
    @SerializedName("showSendBackCommentOption")
    private boolean showSendBackCommentOption;
    /**
     * Says whether the send-back action itself is offered, separately from its comment and
     * signature flags.
     */
    @SerializedName("showSendBackOption")
    private boolean showSendBackOption;
    @SerializedName("approvalCommentRequired")
    private boolean approvalCommentRequired;
    @SerializedName("rejectCommentRequired")
    private boolean rejectCommentRequired;
    @SerializedName("sendBackCommentRequired")
    private boolean sendBackCommentRequired;
    /**
     * The signature "Required" flags carry a show prefix in both their key and field name, unlike
     * the comment-required flags above.
     */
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
     * Bound to "isSentBack". The details object below stays null unless the JSON includes it,
     * whatever this flag says.
     */
    @SerializedName("isSentBack")
    private boolean sentBack;
    @SerializedName("workflowSentBackDetails")
    private SentBackDetails workflowSentBackDetails;
    /**
     * A server-sent flag for approver editing, distinct from the editPermission field below.
     */
    @SerializedName("showApproverEditOption")
    private boolean showApproverEditOption;
    /**
     * The time of the approval action, kept as the received string.
     */
    @SerializedName("approvalActionedOn")
    private String approvalActionedOn;
    /** The server's approval status, details and history, handed on to the app as they came. */
    @SerializedName("approvalStatus")
    private JsonElement approvalStatus;
    /**
     * Like approvalStatus, this field and approvalHistory stay null when their key is absent. None
     * of the three has a setter in this class, so Gson's reflective reading is what fills them.
     */
    @SerializedName("approvalDetails")
    private JsonElement approvalDetails;
    @SerializedName("approvalHistory")
    private JsonElement approvalHistory;
    private boolean editPermission;
    private boolean deletePermission;

    public boolean isApprovalCommentRequired() {
        return this.approvalCommentRequired;
    }

    public void setWorkflowItemDisplayId(String workflowItemDisplayId) {
        this.workflowItemDisplayId = workflowItemDisplayId;
    }

    public boolean hasDeletePermission() {
        return this.deletePermission;
    }

    public void setWorkflowItemStatusId(int workflowItemStatusId) {
        this.workflowItemStatusId = workflowItemStatusId;
    }

    public boolean hasEditPermission() {
        return this.editPermission;
    }

    public void setWorkflowItemStatusStyle(String workflowItemStatusStyle) {
        this.workflowItemStatusStyle = workflowItemStatusStyle;
    }

    public boolean isRejectCommentRequired() {
        return this.rejectCommentRequired;
    }

    public void setWorkflowItemStatusText(String workflowItemStatusText) {
        this.workflowItemStatusText = workflowItemStatusText;
    }

    public boolean isSendBackCommentRequired() {
        return this.sendBackCommentRequired;
    }

    public void setWorkflowItemSysId(String workflowItemSysId) {
        this.workflowItemSysId = workflowItemSysId;
    }

    public boolean isSentBack() {
        return this.sentBack;
    }

    public void setWorkflowItemTypeSysId(String workflowItemTypeSysId) {
        this.workflowItemTypeSysId = workflowItemTypeSysId;
    }

    public boolean isShowApprovalCommentOption() {
        return this.showApprovalCommentOption;
    }

    public void setWorkflowSentBackDetails(SentBackDetails workflowSentBackDetails) {
        this.workflowSentBackDetails = workflowSentBackDetails;
    }

    public boolean isShowApprovalSignatureRequired() {
        return this.showApprovalSignatureRequired;
    }

    public boolean isShowApprovalSignatureOption() {
        return this.showApprovalSignatureOption;
    }

    public boolean isShowApproverEditOption() {
        return this.showApproverEditOption;
    }

    public boolean isShowRejectCommentOption() {
        return this.showRejectCommentOption;
    }

    public boolean isShowRejectSignatureOption() {
        return this.showRejectSignatureOption;
    }

    public boolean isShowRejectSignatureRequired() {
        return this.showRejectSignatureRequired;
    }

    public boolean isShowSendBackCommentOption() {
        return this.showSendBackCommentOption;
    }

    public boolean isShowSendBackOption() {
        return this.showSendBackOption;
    }

    public boolean isShowSendBackSignatureOption() {
        return this.showSendBackSignatureOption;
    }

    public boolean isShowSendBackSignatureRequired() {
        return this.showSendBackSignatureRequired;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public void setApprovalActionedOn(String approvalActionedOn) {
        this.approvalActionedOn = approvalActionedOn;
    }

    public void setApprovalCommentRequired(boolean approvalCommentRequired) {
        this.approvalCommentRequired = approvalCommentRequired;
    }

    public void setApprovalStatusId(int approvalStatusId) {
        this.approvalStatusId = approvalStatusId;
    }

    public void setApprovalStatusName(String approvalStatusName) {
        this.approvalStatusName = approvalStatusName;
    }

    public void setApprovalSysId(String approvalSysId) {
        this.approvalSysId = approvalSysId;
    }

    /**
     * Replaces the whole map reference, so the caller's map becomes shared with this item rather
     * than copied.
     */
    public void setAttachments(ConcurrentHashMap<String, AssetInfo> attachments) {
        this.attachments = attachments;
    }

    public void setCreateByDeviceId(String createByDeviceId) {
        this.createByDeviceId = createByDeviceId;
    }

    public void setCreateById(int createById) {
        this.createById = createById;
    }

    public String getAppVersionId() {
        return this.appVersionId;
    }

    public void setCreateByUserEmail(String createByUserEmail) {
        this.createByUserEmail = createByUserEmail;
    }

    public String getApprovalActionedOn() {
        return this.approvalActionedOn;
    }

    public void setCreateByUserInitials(String createByUserInitials) {
        this.createByUserInitials = createByUserInitials;
    }

    public int getApprovalStatusId() {
        return this.approvalStatusId;
    }

    public void setCreateByUserName(String createByUserName) {
        this.createByUserName = createByUserName;
    }

    public String getApprovalStatusName() {
        return this.approvalStatusName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getApprovalSysId() {
        return this.approvalSysId;
    }

    public void setDeletePermission(boolean deletePermission) {
        this.deletePermission = deletePermission;
    }

    /**
     * Returns the live map, so the caller's puts and removes change this item's attachments
     * directly. ConcurrentHashMap allows that while another thread iterates, without a
     * ConcurrentModificationException.
     */
    public ConcurrentHashMap<String, AssetInfo> getAttachments() {
        return this.attachments;
    }

    public void setEditPermission(boolean editPermission) {
        this.editPermission = editPermission;
    }

    public String getCreateByDeviceId() {
        return this.createByDeviceId;
    }

    public void setLastUpdateByDeviceId(String lastUpdateByDeviceId) {
        this.lastUpdateByDeviceId = lastUpdateByDeviceId;
    }

    public int getCreateById() {
        return this.createById;
    }

    public void setLastUpdateById(int lastUpdateById) {
        this.lastUpdateById = lastUpdateById;
    }

    public String getCreateByUserEmail() {
        return this.createByUserEmail;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getCreateByUserInitials() {
        return this.createByUserInitials;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getCreateByUserName() {
        return this.createByUserName;
    }

    public void setRejectCommentRequired(boolean rejectCommentRequired) {
        this.rejectCommentRequired = rejectCommentRequired;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setSendBackCommentRequired(boolean sendBackCommentRequired) {
        this.sendBackCommentRequired = sendBackCommentRequired;
    }

    public String getLastUpdateByDeviceId() {
        return this.lastUpdateByDeviceId;
    }

    public void setSentBack(boolean sentBack) {
        this.sentBack = sentBack;
    }

    public int getLastUpdateById() {
        return this.lastUpdateById;
    }

    public void setShowApprovalCommentOption(boolean showApprovalCommentOption) {
        this.showApprovalCommentOption = showApprovalCommentOption;
    }

    public String getLastUpdateDate() {
        return this.lastUpdateDate;
    }

    public void setShowApprovalSignatureOption(boolean showApprovalSignatureOption) {
        this.showApprovalSignatureOption = showApprovalSignatureOption;
    }

    public int getNumber() {
        return this.number;
    }

    public void setShowApprovalSignatureRequired(boolean showApprovalSignatureRequired) {
        this.showApprovalSignatureRequired = showApprovalSignatureRequired;
    }

    public int getUpdates() {
        return this.updates;
    }

    public void setShowApproverEditOption(boolean showApproverEditOption) {
        this.showApproverEditOption = showApproverEditOption;
    }

    public WorkFlowCreateRequestDocJson getDataJson() {
        return this.dataJson;
    }

    public void setShowRejectCommentOption(boolean showRejectCommentOption) {
        this.showRejectCommentOption = showRejectCommentOption;
    }

    public String getWorkflowItemDisplayId() {
        return this.workflowItemDisplayId;
    }

    public void setShowRejectSignatureOption(boolean showRejectSignatureOption) {
        this.showRejectSignatureOption = showRejectSignatureOption;
    }

    public int getWorkflowItemStatusId() {
        return this.workflowItemStatusId;
    }

    public void setShowRejectSignatureRequired(boolean showRejectSignatureRequired) {
        this.showRejectSignatureRequired = showRejectSignatureRequired;
    }

    public String getWorkflowItemStatusStyle() {
        return this.workflowItemStatusStyle;
    }

    public void setShowSendBackCommentOption(boolean showSendBackCommentOption) {
        this.showSendBackCommentOption = showSendBackCommentOption;
    }

    public String getWorkflowItemStatusText() {
        return this.workflowItemStatusText;
    }

    public void setShowSendBackOption(boolean showSendBackOption) {
        this.showSendBackOption = showSendBackOption;
    }

    public String getWorkflowItemSysId() {
        return this.workflowItemSysId;
    }

    public void setShowSendBackSignatureOption(boolean showSendBackSignatureOption) {
        this.showSendBackSignatureOption = showSendBackSignatureOption;
    }

    public String getWorkflowItemTypeSysId() {
        return this.workflowItemTypeSysId;
    }

    public void setShowSendBackSignatureRequired(boolean showSendBackSignatureRequired) {
        this.showSendBackSignatureRequired = showSendBackSignatureRequired;
    }

    public SentBackDetails getWorkflowSentBackDetails() {
        return this.workflowSentBackDetails;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setDataJson(WorkFlowCreateRequestDocJson workFlowCreateRequestDocJson) {
        this.dataJson = workFlowCreateRequestDocJson;
    }

    /**
     * Returns the stored tree itself. JsonObject and JsonArray are mutable, so a caller's changes
     * to them show up in this item.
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
}
