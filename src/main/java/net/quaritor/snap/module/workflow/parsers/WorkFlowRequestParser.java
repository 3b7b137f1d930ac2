/*
 * Builds one ApprovalRecord per AppRecordData, in input order. For each record it converts every
 * widget into a FormValueGroup through WorkflowParserHelper and stamps the modification time as a
 * UTC timestamp. It fills user details from the device id through WorkFlowRecordHelper and maps
 * the record status to a label and style class from WorkflowRequestParams.
 */
package net.quaritor.snap.module.workflow.parsers;

import app.workflow.model.ApprovalRecord;
import app.workflow.model.MetaData;
import app.workflow.model.UserDetails;
import app.workflow.model.WorkflowRequestParams;
import app.workflow.model.WorkflowState;
import app.form.FormValueGroup;
import app.status.AppEnums;
import records.AppRecordData;
import net.quaritor.snap.module.workflow.utils.WorkFlowRecordHelper;

import com.google.inject.Inject;

import net.quaritor.snap.model.multiformdata.WidgetData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class WorkFlowRequestParser {

    private final WorkflowParserHelper parserHelper;
    private final WorkFlowRecordHelper recordHelper;

    @Inject
    WorkFlowRequestParser(final WorkflowParserHelper workFlowParserHelper, final WorkFlowRecordHelper workFlowRecordHelper) {
        parserHelper = workFlowParserHelper;
        recordHelper = workFlowRecordHelper;
    }

    public List<ApprovalRecord> buildWorkFlowRequests(
            String deviceId,
            List<AppRecordData> appRecordDataList,
            final WorkflowRequestParams workFlowRequestsParams) {

        List<ApprovalRecord> listOfApprovalRecords = new ArrayList<>();

        for (AppRecordData appRecordData : appRecordDataList) {

            ApprovalRecord workFlowRequest = new ApprovalRecord();

            // Keyed by each widget's widgetDataGenyId, so two widgets sharing an id leave only the
            // later one, and a null id makes ConcurrentHashMap.put throw.
            ConcurrentHashMap<String, FormValueGroup> workFlowRequestDataCollection = new ConcurrentHashMap<>();
            List<WidgetData> appDataCollection = appRecordData.getWidgets();

            for (WidgetData appData : appDataCollection) {
                // Every widget receives the record's whole attachment collection, not a per-widget
                // subset.
                FormValueGroup workFlowRequestData = parserHelper.convertFormToWorkFlowFormStructure(appData, appRecordData.getAttachments());
                workFlowRequestDataCollection.put(appData.getWidgetDataGenyId(), workFlowRequestData);
            }

            workFlowRequest.setWidgets(workFlowRequestDataCollection);
            workFlowRequest.setId(appRecordData.getId());

            // A new formatter per record keeps SimpleDateFormat, which is not thread-safe,
            // unshared.
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // lastModifiedOn is parsed as epoch milliseconds, and a non-numeric string throws
            // NumberFormatException, which aborts the whole list. For example, "0" formats as
            // 1970-01-01T00:00:00.000+0000.
            Date dateObj = new Date(Long.parseLong(appRecordData.getMetaInfo().getLastModifiedOn()));
            // The zone must be set before format is called; otherwise the output would use the
            // JVM's default zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate = simpleDateFormat.format(dateObj);
            // The workflow id is the configured key followed by " - #", the same for every record.
            workFlowRequest.setWorkflowId(workFlowRequestsParams.getWorkFlowKey() + " - #");
            workFlowRequest.setLastModifiedOn(formattedDate);
            workFlowRequest.setLastUpdateDate(formattedDate);
            MetaData workFlowMetaData = new MetaData();
            UserDetails workFlowUserDetails = new UserDetails();
            // User details are filled from the device id alone, not from the record.
            recordHelper.fillUserDetails(deviceId, workFlowUserDetails);
            workFlowMetaData.setUserDetails(workFlowUserDetails);
            workFlowRequest.setMetaData(workFlowMetaData);

            WorkflowState workFlowState = new WorkflowState();
            workFlowState.setStateCode(appRecordData.getStatus());

            // Active and editing records get the queued label and class, and draft and
            // draft-editing records get the draft ones. Any other status keeps its numeric state
            // code but leaves the text and class unset.
            if (appRecordData.getStatus() == AppEnums.AppStatus.ACTIVE.getId() ||
                    appRecordData.getStatus() == AppEnums.AppStatus.EDITING.getId()) {
                workFlowState.setStateText(workFlowRequestsParams.getQueuedLabel());
                workFlowState.setStateClass(workFlowRequestsParams.getQueuedClass());
            } else if (appRecordData.getStatus() == AppEnums.AppStatus.DRAFT.getId() ||
                    appRecordData.getStatus() == AppEnums.AppStatus.DRAFT_EDITING.getId()) {
                workFlowState.setStateText(workFlowRequestsParams.getDraftLabel());
                workFlowState.setStateClass(workFlowRequestsParams.getDraftClass());
            }

            workFlowState.setStateDescription("");
            workFlowRequest.setWorkflowState(workFlowState);
            listOfApprovalRecords.add(workFlowRequest);

        }

        return listOfApprovalRecords;

    }

}
