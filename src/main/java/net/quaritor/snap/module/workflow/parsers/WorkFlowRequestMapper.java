/*
 * Maps workflow service models back to app models. toAppRecordData rebuilds an AppRecordData from
 * one WorkflowItem plus request parameters, turning each widget entry into WidgetData through
 * WorkFlowWidgetDataParser. toWorkFlowRequestList wraps a page through toWorkFlowRequests, which
 * calls toWorkFlowRequest for each item. toWorkFlowRequest copies item fields into an
 * ApprovalRecord and adds the caller's edit and delete flags. The only state is the injected
 * parser.
 */
package net.quaritor.snap.module.workflow.parsers;

import app.form.FormValueGroup;
import app.workflow.model.ApprovalRecord;
import app.workflow.model.MetaData;
import app.workflow.model.RecordPage;
import app.workflow.model.UserDetails;
import app.workflow.model.WorkflowRequestParams;
import app.workflow.model.WorkflowState;
import app.workflow.model2.WorkflowItem;
import app.workflow.model2.WorkflowItemPage;
import records.AppRecordData;
import records.AppRecordMetaData;
import net.quaritor.snap.model.multiformdata.WidgetData;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parser class helps to transform work flow end points models to application models.
 * It helps to convert the multiform data to individual fields.
 */
public class WorkFlowRequestMapper {

    /**
     * Used only by toAppRecordData to turn each widget entry into WidgetData.
     */
    private final WorkFlowWidgetDataParser formRecordParserHelper;

    @Inject
    WorkFlowRequestMapper(final WorkFlowWidgetDataParser formRecordParserHelper) {
        this.formRecordParserHelper = formRecordParserHelper;
    }

    /**
     * The sys id is set on both the metadata and the record. The app, environment and form ids
     * come from the request parameters, not the item. The device id is that of the item's creator.
     */
    public AppRecordData toAppRecordData(final WorkflowItem workFlowRequestData, final WorkflowRequestParams requestParams) {
        final AppRecordData appRecordData = new AppRecordData();
        final AppRecordMetaData appRecordMetaData = new AppRecordMetaData();

        appRecordMetaData.setSysId(workFlowRequestData.getWorkflowItemSysId());
        appRecordMetaData.setAppVersionId(workFlowRequestData.getAppVersionId());
        appRecordMetaData.setDeviceId(workFlowRequestData.getCreateByDeviceId());
        appRecordMetaData.setAppId(requestParams.getAppId());
        appRecordMetaData.setEnvironmentId(requestParams.getEnvironmentId());
        appRecordMetaData.setFormId(requestParams.getFormId());

        final List<WidgetData> widgets = new ArrayList<>();

        appRecordData.setSysId(workFlowRequestData.getWorkflowItemSysId());
        // Stored as text, for example 3 becomes "3";
        // WorkFlowCreateRequestParser.buildUpdateRequest later parses it back with
        // Integer.parseInt.
        appRecordData.setUpdates(String.valueOf(workFlowRequestData.getUpdates()));

        // Widgets are added in the order the widget map's entry set yields them, and each widget
        // is given the item's full attachment map.
        for (final Map.Entry<String, FormValueGroup> dataSet : workFlowRequestData.getDataJson().getWidgets().entrySet()) {
            widgets.add(formRecordParserHelper.parseWidget(dataSet.getKey(), dataSet.getValue(), workFlowRequestData.getAttachments()));
        }

        appRecordData.setWidgets(widgets);
        appRecordData.setMetaData(appRecordMetaData);

        return appRecordData;
    }

    /**
     * A null page, or one with no records, returns a RecordPage with neither records nor total
     * set.
     */
    public RecordPage toWorkFlowRequestList(final WorkflowItemPage workFlowRequestDataWrapper, final boolean isEditEnabled, final boolean isDeleteEnabled) {

        final RecordPage recordPage = new RecordPage();
        if (workFlowRequestDataWrapper != null && !workFlowRequestDataWrapper.getRecords().isEmpty()) {

            recordPage.setRecords(toWorkFlowRequests(workFlowRequestDataWrapper.getRecords(), isEditEnabled, isDeleteEnabled));
            recordPage.setTotalRecords(workFlowRequestDataWrapper.getTotalRecords());
        }

        return recordPage;
    }

    /**
     * Converts the list of {@link WorkflowItem} instances into a list of {@link ApprovalRecord} instances.
     *
     * @param workFlowRequestDataList The list of {@link WorkflowItem} instances to convert.
     * @param isEditPermission The edit permission set on each converted record.
     * @param isDeletePermission The delete permission set on each converted record.
     * @return List of converted {@link ApprovalRecord} instances.
     */
    public List<ApprovalRecord> toWorkFlowRequests(final List<WorkflowItem> workFlowRequestDataList, final boolean isEditPermission, final boolean isDeletePermission) {

        final List<ApprovalRecord> workFlowRequests = new ArrayList<>();

        // A null input list gives an empty list rather than null.
        if (workFlowRequestDataList != null) {
            for (WorkflowItem workFlowRequestData : workFlowRequestDataList) {
                workFlowRequests.add(toWorkFlowRequest(workFlowRequestData, isEditPermission, isDeletePermission));
            }
        }
        return workFlowRequests;
    }

    /**
     * Converts {@link WorkflowItem} instance into an {@link ApprovalRecord} instance.
     *
     * @param workFlowRequestData The instance of {@link WorkflowItem} instance to convert.
     * @param isEditPermission The edit permission set on the converted record.
     * @param isDeletePermission The delete permission set on the converted record.
     * @return Converted {@link ApprovalRecord} instance.
     */
    public ApprovalRecord toWorkFlowRequest(final WorkflowItem workFlowRequestData, final boolean isEditPermission, final boolean isDeletePermission) {
        // Fields are copied one to one, except where the comments below note a different source or
        // a fixed value.
        final ApprovalRecord workFlowRequest = new ApprovalRecord();
        workFlowRequest.setWidgets(workFlowRequestData.getDataJson().getWidgets());
        workFlowRequest.setAssets(workFlowRequestData.getAttachments());
        workFlowRequest.setId(workFlowRequestData.getWorkflowItemSysId());
        workFlowRequest.setWorkflowId(workFlowRequestData.getWorkflowItemDisplayId());
        // Both lastModifiedOn and lastUpdateDate take the item's last update date.
        workFlowRequest.setLastModifiedOn(workFlowRequestData.getLastUpdateDate());
        workFlowRequest.setLastUpdateDate(workFlowRequestData.getLastUpdateDate());
        workFlowRequest.setApprovalActionedOn(workFlowRequestData.getApprovalActionedOn());
        workFlowRequest.setCreateDate(workFlowRequestData.getCreateDate());
        // The creator's email, initials and name are nested under MetaData as UserDetails.
        final MetaData metaData = new MetaData();
        final UserDetails userDetails = new UserDetails();
        userDetails.setEmail(workFlowRequestData.getCreateByUserEmail());
        userDetails.setInitials(workFlowRequestData.getCreateByUserInitials());
        userDetails.setName(workFlowRequestData.getCreateByUserName());
        metaData.setUserDetails(userDetails);
        workFlowRequest.setMetaData(metaData);
        final WorkflowState workFlowState = new WorkflowState();
        // The status id, text and style map to the state code, text and class. The description is
        // always set to an empty string.
        workFlowState.setStateCode(workFlowRequestData.getWorkflowItemStatusId());
        workFlowState.setStateText(workFlowRequestData.getWorkflowItemStatusText());
        workFlowState.setStateClass(workFlowRequestData.getWorkflowItemStatusStyle());
        workFlowState.setStateDescription("");
        workFlowRequest.setWorkflowState(workFlowState);
        // Comment and signature flags are copied one to one for the approve, reject and send-back
        // actions.
        workFlowRequest.setApprovalCommentRequired(workFlowRequestData.isApprovalCommentRequired());
        workFlowRequest.setRejectCommentRequired(workFlowRequestData.isRejectCommentRequired());
        workFlowRequest.setSendBackCommentRequired(workFlowRequestData.isSendBackCommentRequired());

        workFlowRequest.setShowApprovalCommentOption(workFlowRequestData.isShowApprovalCommentOption());
        workFlowRequest.setShowRejectCommentOption(workFlowRequestData.isShowRejectCommentOption());
        workFlowRequest.setShowSendBackCommentOption(workFlowRequestData.isShowSendBackCommentOption());
        workFlowRequest.setShowSendBackOption(workFlowRequestData.isShowSendBackOption());

        workFlowRequest.setShowApprovalSignatureOption(workFlowRequestData.isShowApprovalSignatureOption());
        workFlowRequest.setShowApprovalSignatureRequired(workFlowRequestData.isShowApprovalSignatureRequired());
        workFlowRequest.setShowRejectSignatureOption(workFlowRequestData.isShowRejectSignatureOption());
        workFlowRequest.setShowRejectSignatureRequired(workFlowRequestData.isShowRejectSignatureRequired());
        workFlowRequest.setShowSendBackSignatureOption(workFlowRequestData.isShowSendBackSignatureOption());
        workFlowRequest.setShowSendBackSignatureRequired(workFlowRequestData.isShowSendBackSignatureRequired());

        workFlowRequest.setUpdates(workFlowRequestData.getUpdates());
        workFlowRequest.setApprovalStatus(workFlowRequestData.getApprovalStatus());
        workFlowRequest.setApprovalDetails(workFlowRequestData.getApprovalDetails());
        workFlowRequest.setApprovalHistory(workFlowRequestData.getApprovalHistory());
        workFlowRequest.setIsSentBack(workFlowRequestData.isSentBack());
        workFlowRequest.setWorkflowSentBackDetails(workFlowRequestData.getWorkflowSentBackDetails());

        workFlowRequest.setShowApproverEditOption(workFlowRequestData.isShowApproverEditOption());

        // Edit and delete permissions come from the caller, not from the item, so every record in
        // one list gets the same values.
        workFlowRequest.setIsEditPermission(isEditPermission);
        workFlowRequest.setIsDeletePermission(isDeletePermission);

        return workFlowRequest;
    }
}
