/*
 * Turns app record data into workflow request models, for creating new records and for updating an
 * existing one. buildCreateRequests runs buildCreateRequest on each record. That method converts
 * every widget through WorkflowParserHelper into a FormValueGroup keyed by widget data id, and
 * gathers the asset ids that end up as attachments. buildUpdateRequest first parses the old
 * record's media widget values from JSON strings, then builds documents for the old and updated
 * records. It merges their attachments so that ones dropped from the new document are sent with a
 * delete marker, and finally copies the result into an UpdateViewRequest through a Gson round
 * trip.
 */
package net.quaritor.snap.module.workflow.parsers;

import app.form.FormAssetValue;
import app.form.FormEntry;
import app.form.FormEntryValue;
import app.form.FormPage;
import app.form.FormSectionPage;
import app.form.FormValue;
import app.form.FormValueGroup;
import app.form.FormWidgetInfo;
import app.widget2.WidgetTypes;
import app.workflow.model.WidgetAttachment;
import records.AppRecordData;
import net.quaritor.snap.model.multiformdata.AdditionalAssetInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequest;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestDoc;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestDocJson;
import net.quaritor.snap.module.workflow.utils.RecordUpdateHelper;
import net.quaritor.snap.utils.GsonHelper;
import workflow.models.UpdateViewRequest;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parser class helps to transform application models to work flow end points request models.
 * It helps to convert the multiform data to individual fields.
 */
public class WorkFlowCreateRequestParser {

    private final GsonHelper gsonHelper;
    /**
     * Receives the merged attachment map from every mergeDocumentRequests call, whether or not the
     * old document had attachments.
     */
    private final RecordUpdateHelper workFlowOnlineRecordUpdateHelper;
    private final WorkflowParserHelper workFlowParserHelper;

    @Inject
    WorkFlowCreateRequestParser(final GsonHelper gsonHelper, final RecordUpdateHelper workFlowOnlineRecordUpdateHelper, final WorkflowParserHelper workFlowParserHelper) {
        this.gsonHelper = gsonHelper;
        this.workFlowOnlineRecordUpdateHelper = workFlowOnlineRecordUpdateHelper;
        this.workFlowParserHelper = workFlowParserHelper;
    }

    /**
     * Builds the create document for one record by converting each widget and collecting the ids
     * of assets that are still in use. Those ids come from media widgets, from image, audio and
     * file entries inside repeaters, and from every RUNTIMEFILE asset. The ids and the record then
     * go to createAssetRequestMap to build the attachments.
     */
    private WorkFlowCreateRequestDoc buildCreateRequest(final AppRecordData appRecordData) {

        final WorkFlowCreateRequestDoc workFlowCreateRequestDoc = new WorkFlowCreateRequestDoc();

        final WorkFlowCreateRequestDocJson workFlowCreateRequestDocJson = new WorkFlowCreateRequestDocJson();

        // Keyed by widget data id, so if two widgets share an id, the later one replaces the
        // earlier in the output.
        final ConcurrentHashMap<String, FormValueGroup> formDataValueHashMap = new ConcurrentHashMap<>();

        final List<WidgetData> formWidgetData = appRecordData.getWidgets();
        final List<String> worflowAssociateActiveAssetIds = new ArrayList<>();
        for (final WidgetData formWidgetDatum : formWidgetData) {
            final FormValueGroup workFlowWidgetValue = workFlowParserHelper.convertFormToWorkFlowFormStructure(formWidgetDatum, appRecordData.getAssets());
            final String multiItemWidgetType = formWidgetDatum.getWidgetType();
            // For these media widget types the code requires every converted value to be a
            // FormAssetValue; the cast below fails on any other value type.
            if (multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.CAMERA.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.FILE.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.SIGNATURE.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.QRCODE.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.AUDIO.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.CHART.getValue())
            ) {

                for (final FormValue formValue : workFlowWidgetValue.getValue()) {
                    worflowAssociateActiveAssetIds.add(((FormAssetValue) formValue).getAssetId());
                }
            }
            // Each value of a repeater is cast to a FormSectionPage, and each entry value is
            // matched to the page's widget info by widget data id. Because findFirst().get()
            // throws NoSuchElementException when nothing matches, every entry value must have a
            // widget with the same id in its page.
            if (multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.REPEATER.getValue())) {

                for (final FormValue formValue : workFlowWidgetValue.getValue()) {
                    final FormPage formSectionPage = (FormSectionPage) formValue;
                    final List<FormEntry> formEntriesIterator = formSectionPage.getEntries();
                    for (final FormEntry formEntryIterator : formEntriesIterator) {
                        final List<FormEntryValue> repeaterValues = formEntryIterator.getValues();
                        for (final FormEntryValue repeaterValue : repeaterValues) {
                            final FormWidgetInfo widgetInfo = formSectionPage.getWidgets().stream()
                                    .filter(widget -> widget.getWidgetDataGenyId().equals(repeaterValue.getWidgetDataGenyId()))
                                    .findFirst()
                                    .get();
                            // For these data types the entry's widget value is cast to a list of
                            // FormAssetValue. Each asset id in it is added, so a repeater with two
                            // image rows contributes the ids from both rows.
                            if ("Jimage".equalsIgnoreCase(widgetInfo.getWidgetDataType()) || "Jaudio".equalsIgnoreCase(widgetInfo.getWidgetDataType()) || "Jfile".equalsIgnoreCase(widgetInfo.getWidgetDataType())) {
                                final List<FormAssetValue> formAssetValueList = (List<FormAssetValue>) repeaterValue.getWidgetValue();
                                for (final FormAssetValue formAssetValue : formAssetValueList) {
                                    worflowAssociateActiveAssetIds.add(formAssetValue.getAssetId());
                                }
                            }
                        }
                    }
                }
            }
            formDataValueHashMap.put(formWidgetDatum.getWidgetDataGenyId(), workFlowWidgetValue);
        }
        //Adding active runtime file assets ids to the active assets list
        final Map<String, AdditionalAssetInfo> additionalAssetInfoMap = appRecordData.getAssets();
        // The asset map's keys are the asset ids, so runtime file assets count as in use even when
        // no widget refers to them. The list is not deduplicated, so an id can appear twice if a
        // widget also refers to it.
        for (final Map.Entry<String, AdditionalAssetInfo> entry : additionalAssetInfoMap.entrySet()) {
            if ("RUNTIMEFILE".equals(entry.getValue().getAssetType())) {
                worflowAssociateActiveAssetIds.add(entry.getKey());
            }
        }
        workFlowCreateRequestDocJson.setWidgets(formDataValueHashMap);
        workFlowCreateRequestDocJson.setAppVersionId(appRecordData.getMetaData().getAppVersionId());
        workFlowCreateRequestDocJson.setSysId(appRecordData.getSysId());
        workFlowCreateRequestDoc.setDataJson(workFlowCreateRequestDocJson);
        workFlowCreateRequestDoc.setAttachments(workFlowParserHelper.createAssetRequestMap(appRecordData, worflowAssociateActiveAssetIds));
        return workFlowCreateRequestDoc;
    }

    /**
     * Changes the given record in place and returns the same instance. String values of media
     * widgets are parsed by Gson into generic objects, and other values are left as they are. Both
     * branches add the widget, so the new list keeps every widget in its original order.
     */
    private AppRecordData convertMultiFormValues(final AppRecordData appRecordData) {
        final List<WidgetData> widgetsArrayList = appRecordData.getWidgets();
        final List<WidgetData> mustWidgetsList = new ArrayList<>();
        for (final WidgetData widgetData : widgetsArrayList) {
            final String multiItemWidgetType = widgetData.getWidgetType();
            if (multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.CAMERA.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.FILE.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.SIGNATURE.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.QRCODE.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.AUDIO.getValue()) ||
                    multiItemWidgetType.equalsIgnoreCase(WidgetTypes.WidgetType.CHART.getValue())
            ) {
                final Object multiformObject = widgetData.getWidgetValue();

                if (multiformObject instanceof String) {
                    widgetData.setWidgetValue(gsonHelper.fromJson((String) multiformObject, Object.class));
                }
                mustWidgetsList.add(widgetData);
            } else {
                mustWidgetsList.add(widgetData);
            }
        }

        appRecordData.setWidgets(mustWidgetsList);
        return appRecordData;
    }

    /**
     * Builds a document like buildCreateRequest does, but each widget is converted with
     * convertUnSavedFormToWorkFlowFormStructure. Attachments come straight from each widget's
     * WidgetAttachment rather than from collected asset ids.
     */
    private WorkFlowCreateRequestDoc buildDocumentRequest(final AppRecordData appRecordData) {

        final WorkFlowCreateRequestDoc workFlowCreateRequestDoc = new WorkFlowCreateRequestDoc();

        final WorkFlowCreateRequestDocJson workFlowCreateRequestDocJson = new WorkFlowCreateRequestDocJson();

        final ConcurrentHashMap<String, FormValueGroup> formDataValueHashMap = new ConcurrentHashMap<>();

        final ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> formDataAttachmentHashMap = new ConcurrentHashMap<>();

        final List<WidgetData> formWidgetData = appRecordData.getWidgets();
        for (final WidgetData formWidgetDataIterator : formWidgetData) {

            final WidgetAttachment widgetAttachment = workFlowParserHelper.convertUnSavedFormToWorkFlowFormStructure(formWidgetDataIterator);
            formDataValueHashMap.put(formWidgetDataIterator.getWidgetDataGenyId(), widgetAttachment.getWorkFlowWidgetData());
            // putAll means that when two widgets return the same attachment key, the attachment
            // from the later widget wins.
            formDataAttachmentHashMap.putAll(widgetAttachment.getAttachments());
        }

        workFlowCreateRequestDocJson.setWidgets(formDataValueHashMap);
        workFlowCreateRequestDocJson.setAppVersionId(appRecordData.getMetaData().getAppVersionId());
        workFlowCreateRequestDocJson.setSysId(appRecordData.getSysId());
        workFlowCreateRequestDoc.setDataJson(workFlowCreateRequestDocJson);

        workFlowCreateRequestDoc.setAttachments(formDataAttachmentHashMap);

        return workFlowCreateRequestDoc;
    }

    /**
     * Works directly on the new document's attachment map. A key found in both documents is
     * removed, so unchanged attachments are not sent again. A key found only in the old document
     * gets its old attachment object marked for deletion and added. For example, old {a, b} and
     * new {b, c} give {c, a marked deleted}. If the old document has no attachments, the new map
     * is left unchanged.
     */
    private WorkFlowCreateRequestDoc mergeDocumentRequests(final WorkFlowCreateRequestDoc workFlowCreateRequestDocsNew, final WorkFlowCreateRequestDoc workFlowCreateRequestDocsOld) {

        final ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> finalFormData = workFlowCreateRequestDocsNew.getAttachments();
        final List<String> attachmentKeys = new ArrayList<>();
        attachmentKeys.addAll(workFlowCreateRequestDocsOld.getAttachments().keySet());
        final List<String> localUpdateValues = new ArrayList<>();

        if (!attachmentKeys.isEmpty()) {
            for (final String attachmentKeyValue : attachmentKeys) {
                if (finalFormData.get(attachmentKeyValue) == null) {
                    localUpdateValues.add(attachmentKeyValue);
                } else {
                    finalFormData.remove(attachmentKeyValue);
                }
            }
            // Keys are collected first and applied afterwards, so the old map's key list is fully
            // checked before any deleted entries are added to the new map.
            for (final String localUpdateValue : localUpdateValues) {
                final WorkFlowCreateRequestAttachment workFlowCreateRequestDocs = workFlowCreateRequestDocsOld.getAttachments().get(localUpdateValue);
                // Sets the flag on the old document's own attachment object instead of on a copy.
                workFlowCreateRequestDocs.setDeleteMarker(true);

                finalFormData.put(localUpdateValue, workFlowCreateRequestDocs);
            }
            workFlowCreateRequestDocsNew.setAttachments(finalFormData);
        }

        workFlowOnlineRecordUpdateHelper.applyUpdates(finalFormData);
        return workFlowCreateRequestDocsNew;
    }

    /**
     * Produces one document per record in iteration order; an empty iterable gives a request with
     * an empty docs list.
     */
    public WorkFlowCreateRequest buildCreateRequests(final Iterable<AppRecordData> appRecordDataList) {

        final WorkFlowCreateRequest workFlowCreateRequestItems = new WorkFlowCreateRequest();
        final List<WorkFlowCreateRequestDoc> workFlowCreateRequestDocs = new ArrayList<>();

        for (final AppRecordData appRecordData : appRecordDataList) {
            final WorkFlowCreateRequestDoc workFlowCreateRequestDoc = buildCreateRequest(appRecordData);
            workFlowCreateRequestDocs.add(workFlowCreateRequestDoc);
        }
        workFlowCreateRequestItems.setDocs(workFlowCreateRequestDocs);
        return workFlowCreateRequestItems;
    }

    /**
     * Only the old record goes through convertMultiFormValues, and that call also changes the
     * caller's old record object. The updated record's widget values are used as given. Because
     * mergeDocumentRequests changes both documents' attachments, the old document should not be
     * reused after this call.
     */
    public UpdateViewRequest buildUpdateRequest(final AppRecordData appRecordDataUpdated, final AppRecordData appRecordDataOld, final String viewID) {

        final AppRecordData convertedAppRecordDataOld = convertMultiFormValues(appRecordDataOld);
        final WorkFlowCreateRequestDoc workFlowCreateRequestDocRequestDocsOld = buildDocumentRequest(convertedAppRecordDataOld);

        final WorkFlowCreateRequestDoc workFlowCreateRequestDocNews = buildDocumentRequest(appRecordDataUpdated);
        final WorkFlowCreateRequestDoc finalWorkFlowRequest = mergeDocumentRequests(workFlowCreateRequestDocNews, workFlowCreateRequestDocRequestDocsOld);

        // Serializing the merged document and reading the JSON back as UpdateViewRequest copies
        // its fields onto the update model wherever the JSON property names match.
        final String finalWorkFlowRequestData = gsonHelper.toJson(finalWorkFlowRequest);

        final UpdateViewRequest updateViewRequest = gsonHelper.deserialize(finalWorkFlowRequestData, UpdateViewRequest.class);
        // The app version comes from the updated record, while the sysId and update count come
        // from the old record.
        updateViewRequest.getDataJson().setAppVersionId(appRecordDataUpdated.getMetaData().getAppVersionId());
        updateViewRequest.getDataJson().setSysId(convertedAppRecordDataOld.getSysId());

        // getUpdates must hold a decimal integer string, such as "3" giving 3; parseInt throws
        // NumberFormatException for anything else, including null.
        updateViewRequest.setUpdates(Integer.parseInt(convertedAppRecordDataOld.getUpdates()));

        // With a null viewID, the view ids are left as the deserialized JSON produced them.
        if (viewID != null) {
            updateViewRequest.setViewIds(viewID);
        }

        return updateViewRequest;
    }
}
