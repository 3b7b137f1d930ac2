/*
 * Turns submitted workflow widget data into form value groups and upload attachment requests.
 * convertFormToWorkFlowFormStructure matches the widget type string and round-trips the widget
 * through JSON via gsonHelper into a type-specific holder. It then collects text, ids, users,
 * groups, ratings and asset references into one FormValueGroup, and repeater pages recurse into it
 * once per entry value. convertUnSavedFormToWorkFlowFormStructure handles the five asset widget
 * types itself, pairing each asset reference with a WorkFlowCreateRequestAttachment from
 * createAssetRequest, and passes every other type to the saved-form converter.
 * createAssetRequestMap instead builds attachments from asset records read out of the per-device
 * SQLite asset store.
 */
package net.quaritor.snap.module.workflow.parsers;

import android.webkit.MimeTypeMap;

import com.google.common.io.Files;
import com.google.inject.Inject;

import app.form.FormModeValue;
import app.form.FormUserValue;
import app.form.FormValue;
import app.form.FormValueGroup;
import app.form.FormSelectValue;
import app.form.FormChoiceValue;
import app.form.Group;
import app.form.FormLinkedDataValue;
import app.form.FormRatingValue;
import app.form.FormSectionPage;
import workflowform.FormSignatureEntryValue;
import app.form.FormCheckboxValue;
import app.form.FormListPage;
import app.form.FormTextValue;
import app.form.FormTimeValue;
import app.form.FormAssetValue;
import app.form.FormIdValue;
import app.form.FormDateValue;
import app.form.FormImageValue;
import app.form.FormFileValue;
import app.form.FormSignatureValue;
import workflowform.FormAudioValue;
import workflowform.FormQrcodeValue;
import app.form.FormBarcodeValue;
import app.form.FormLinkedScreenValue;
import app.form.FormGeoLocationValue;
import app.form.FormEntry;
import app.form.FormEntryValue;
import app.form.FormWidgetInfo;

import app.exif.AssetData;
import app.exif.AssetDataList;

import records.AppAssetRecord;
import records.AppRecordData;

import app.workflow.model.WidgetAttachment;

import checkboxwidget.CheckboxWidget;
import checkboxwidget.CheckboxWidgetData;

import contract.AppAssetContract;
import app.records.AssetStore;

import geolocation.form.GeoLocationWidget;

import app.model.BaseModel;
import app.radio.RadioOption;
import app.model.ListItem;

import app.form2.FormRadioWidget;

import app.widget3.RatingWidget;

import app.replication2.ReplicationFilter;

import sqlite.SqLiteContractManager;

import timerwidget.TimerWidgetValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.widget2.RadioWidgetValue;
import widgetvalue.GroupListWidget;
import app.widget2.UserListWidgetValue;
import app.widget2.DateWidgetValue;
import app.widget2.TimePickerWidgetValue;
import app.widget2.WidgetValueHolder;
import app.widget2.WidgetTypes;
import app.widget2.CheckboxWidgetValue;
import app.widget2.SwitchWidgetValue;
import app.widget2.TextWidgetValue;
import app.widget2.GroupListWidgetValue;
import app.widget2.DropdownWidgetValue;
import app.widget2.GeolocationWidgetValue;
import app.widget2.QrcodeWidgetValue;
import app.widget2.CameraWidgetValue;
import widgetvalue.PhotoWidgetValue;

import net.quaritor.snap.model.multiformdata.AdditionalAssetInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

/**
 * Holds no mutable state beyond its two final collaborators, so one instance can convert any
 * number of widgets in turn. The conversion methods are protected, so callers are this package and
 * subclasses.
 */
public class WorkflowParserHelper {

    /**
     * Serializes and parses JSON. Each widget conversion below goes through it, mostly as a
     * toJson/fromJson round trip that re-reads a generic WidgetData as a more specific holder
     * class.
     */
    private final GsonHelper gsonHelper;
    /**
     * Source of the per-device asset stores that createAssetRequestMap queries through
     * getDeviceContract.
     */
    private final SqLiteContractManager sqLiteContractManager;

    /**
     * Guice supplies both dependencies. The constructor is package-private, so instances come from
     * the injector or from code in this package.
     */
    @Inject
    WorkflowParserHelper(final GsonHelper gsonHelper, final SqLiteContractManager sqLiteContractManager) {
        this.gsonHelper = gsonHelper;
        this.sqLiteContractManager = sqLiteContractManager;
    }

    /**
     * Looks up the asset store for one device id. createAssetRequestMap casts the result to
     * AppAssetContract before querying asset records.
     */
    private AssetStore getDeviceContract(String deviceId) {
        return sqLiteContractManager.getAssetStore(deviceId);
    }

    /**
     * Builds the upload request for one unsaved asset under the given id. Name, duration, type,
     * tag, EXIF metadata and widget data id come from assetsObj. Extension, content type, size and
     * absolute path are filled only when a local file is passed, so a remote asset (assetFile
     * null) carries just the descriptive fields. The delete marker is set to false for every
     * request built here.
     */
    private WorkFlowCreateRequestAttachment createAssetRequest(String assetRandomUuid, AssetData assetsObj, File assetFile) {
        WorkFlowCreateRequestAttachment requestAttachment = new WorkFlowCreateRequestAttachment();
        requestAttachment.setAssetId(assetRandomUuid);
        requestAttachment.setAssetName(assetsObj.getName());
        requestAttachment.setAssetDuration(assetsObj.getDuration());
        if (assetFile != null) {
            // Guava returns the text after the last dot, or an empty string when there is none.
            // For example, "scan.jpg" gives "jpg", "a.tar.gz" gives "gz", and "notes" gives "" and
            // skips the MIME lookup entirely.
            final String extension = Files.getFileExtension(assetFile.getName());
            if (null != extension && !extension.isEmpty()) {
                final MimeTypeMap myMime = MimeTypeMap.getSingleton();
                // MimeTypeMap returns null for an extension it does not know. No fallback is
                // applied here, unlike createAssetRequestMap, so the content type can stay null
                // while the extension is still set.
                String mimeType = myMime.getMimeTypeFromExtension(extension);
                requestAttachment.setAssetExtension(extension);
                requestAttachment.setAssetContentType(mimeType);
            }
            // File.length() returns 0 for a file that does not exist, so a local path pointing at
            // a missing file still produces a request, with size 0.
            requestAttachment.setAssetSize(assetFile.length());
            requestAttachment.setAssetPath(assetFile.getAbsolutePath());
            // Only local assets get this default. An empty duration becomes "0", while remote
            // assets keep whatever duration their AssetData carried, empty or not.
            if (requestAttachment.getAssetDuration().isEmpty()) {
                requestAttachment.setAssetDuration("0");
            }
        }
        requestAttachment.setDeleteMarker(false);
        requestAttachment.setAssetType(assetsObj.getType());
        requestAttachment.setAssetTag(assetsObj.getTag());
        requestAttachment.setExifMetadata(assetsObj.getExifMetadata());
        requestAttachment.setWidgetDataGenyId(assetsObj.getWidgetDataGenyId());
        return requestAttachment;
    }

    /**
     * Converts one saved widget into a FormValueGroup. The group's type is the widget type string,
     * and its value is the list of form values collected for that widget. The type is compared
     * case-insensitively against WidgetTypes values in a fixed order, and the first match wins; an
     * unknown type leaves the group type unset with an empty list. additionalAssetInfo maps asset
     * ids to extra asset info and supplies captions for camera and QR code ids; it may be null.
     */
    protected FormValueGroup convertFormToWorkFlowFormStructure(final WidgetData widgetData, HashMap<String, AdditionalAssetInfo> additionalAssetInfo){
        // The type is read outside the try, but its first use is inside it. A null type therefore
        // throws on the first equalsIgnoreCase, is logged, and yields an untyped group with an
        // empty list.
        String type = widgetData.getWidgetType();
        HashMap<String, String> metadata = widgetData.getMetadata();
        FormValueGroup formValueGroup = new FormValueGroup();
        // Collects the converted values. It is attached to the group only after the try block, so
        // values added before an exception are still returned.
        List<FormValue> attachmentList = new ArrayList<>();
        try {
            if (type.equalsIgnoreCase(WidgetTypes.WidgetType.TEXT_BOX.getValue())) {
                formValueGroup.setType(type);
                // Re-reads the widget as DateWidgetValue and uses its string widget value as the
                // text. This is the only branch that copies the widget's metadata map onto the
                // produced value.
                DateWidgetValue dateWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), DateWidgetValue.class);
                FormTextValue textValue = new FormTextValue();
                textValue.setText(dateWidget.getWidgetValue());
                textValue.setMetadata(metadata);
                attachmentList.add(textValue);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.SWITCH.getValue())) {
                formValueGroup.setType(type);
                FormCheckboxValue formCheckboxValue = new FormCheckboxValue();
                SwitchWidgetValue checkboxWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), SwitchWidgetValue.class);
                // State is true only for "ON" in any letter case. For example, "on" gives true,
                // while "OFF" or any other text gives false. A null widget value throws and is
                // logged by the catch below.
                formCheckboxValue.setState(checkboxWidget.getWidgetValue().equalsIgnoreCase("ON"));
                attachmentList.add(formCheckboxValue);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.RADIO.getValue())) {
                formValueGroup.setType(type);
                FormRadioWidget radioWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), FormRadioWidget.class);
                // A value is produced only when a radio selection with a non-null id exists. Its
                // id, value and data id are copied into one FormLinkedDataValue.
                if (null != radioWidget && radioWidget.getWidgetValue() != null && radioWidget.getWidgetValue().getRadio().getId() != null) {
                    FormLinkedDataValue linkedDataValue = new FormLinkedDataValue();
                    linkedDataValue.setId(radioWidget.getWidgetValue().getRadio().getId());
                    linkedDataValue.setValue(radioWidget.getWidgetValue().getRadio().getValue());
                    linkedDataValue.setDataGeny(radioWidget.getWidgetValue().getRadio().getDataGeny());
                    attachmentList.add(linkedDataValue);
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.CHECKBOX.getValue())) {
                formValueGroup.setType(type);
                // Each item in the checkbox data becomes one FormLinkedScreenValue with id, value
                // and data id, kept in item order.
                CheckboxWidgetData checkboxWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), CheckboxWidget.class);
                if (null != checkboxWidget && !checkboxWidget.getData().getItems().isEmpty()) {
                    for (RadioOption checkboxItem : checkboxWidget.getData().getItems()) {
                        FormLinkedScreenValue linkedScreenValue = new FormLinkedScreenValue();
                        linkedScreenValue.setId(checkboxItem.getId());
                        linkedScreenValue.setValue(checkboxItem.getValue());
                        linkedScreenValue.setDataGeny(checkboxItem.getDataGeny());
                        attachmentList.add(linkedScreenValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.DROPDOWN.getValue())) {
                formValueGroup.setType(type);
                // Dropdown items are read through a GeolocationWidgetValue holder typed as
                // BaseModel. Each item becomes a FormSelectValue carrying only its id and value.
                BaseModel dropdownWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), GeolocationWidgetValue.class);
                if (null != dropdownWidget && !dropdownWidget.getData().getItems().isEmpty()) {
                    for (ListItem dropdownItem : dropdownWidget.getData().getItems()) {
                        FormIdValue formIdValue = new FormSelectValue();
                        formIdValue.setId(dropdownItem.getId());
                        formIdValue.setValue(dropdownItem.getValue());
                        attachmentList.add(formIdValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.DYNAMIC_DROPDOWN.getValue())) {
                formValueGroup.setType(type);
                // Walks the items the same way as the plain dropdown, but reads them through a
                // QrcodeWidgetValue holder and emits FormChoiceValue instead of FormSelectValue.
                BaseModel dropdownWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), QrcodeWidgetValue.class);
                if (null != dropdownWidget && !dropdownWidget.getData().getItems().isEmpty()) {
                    for (ListItem dropdownItem : dropdownWidget.getData().getItems()) {
                        FormIdValue formIdValue = new FormChoiceValue();
                        formIdValue.setId(dropdownItem.getId());
                        formIdValue.setValue(dropdownItem.getValue());
                        attachmentList.add(formIdValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.USER_LIST.getValue())) {
                formValueGroup.setType(type);
                WidgetValueHolder userListWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), WidgetValueHolder.class);
                if (null != userListWidget && !userListWidget.getWidgetValue().getUsers().isEmpty()) {
                    // Each parsed user is copied into a new FormUserValue holding only sys id,
                    // first and last name, email and initials. Any other fields of the parsed user
                    // stay at their defaults in the output.
                    for (FormUserValue formUserValue : userListWidget.getWidgetValue().getUsers()) {
                        FormUserValue formUserValueChange = new FormUserValue();
                        formUserValueChange.setUserSysId(formUserValue.getUserSysId());
                        formUserValueChange.setFirstName(formUserValue.getFirstName());
                        formUserValueChange.setLastName(formUserValue.getLastName());
                        formUserValueChange.setEmail(formUserValue.getEmail());
                        formUserValueChange.setUserInitials(formUserValue.getUserInitials());
                        attachmentList.add(formUserValueChange);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.GROUP_LIST.getValue())) {
                formValueGroup.setType(type);
                GroupListWidget userListWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), GroupListWidget.class);
                if (null != userListWidget && !userListWidget.getGroupList().getGroups().isEmpty()) {
                    for (Group group : userListWidget.getGroupList().getGroups()) {
                        // Each group is rebuilt from its name, id and data id only, one output
                        // group per parsed group.
                        Group groupUpdated = new Group(group.getName(), group.getId(), group.getDataGeny());
                        attachmentList.add(groupUpdated);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.RATING.getValue())) {
                formValueGroup.setType(type);
                RatingWidget ratingWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), RatingWidget.class);
                if (null != ratingWidget) {
                    FormRatingValue formRatingValue = new FormRatingValue();
                    // The rating is copied as is; a null widget value throws here and ends in the
                    // catch below.
                    formRatingValue.setRating(ratingWidget.getWidgetValue().getRating());
                    attachmentList.add(formRatingValue);
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.DATE.getValue())) {
                formValueGroup.setType(type);
                CheckboxWidgetValue dateWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), CheckboxWidgetValue.class);
                FormDateValue dateValue = new FormDateValue();
                // The date text is read through CheckboxWidgetValue and stored unparsed as the
                // date value.
                dateValue.setDateValue(dateWidget.getWidgetValue());
                attachmentList.add(dateValue);
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.CAMERA.getValue())) {
                formValueGroup.setType(type);
                PhotoWidgetValue widgetValue = gsonHelper.fromJson(gsonHelper.toJson(widgetData), PhotoWidgetValue.class);
                // The camera widget value is a comma-separated list of asset ids, so "a1,a2"
                // yields two FormImageValue entries. String.split drops trailing empty strings, so
                // "a1," yields one entry, while "a1,,a2" keeps an empty id in the middle.
                String cameraId = widgetValue.getWidgetValue();
                if (null != cameraId && !cameraId.isEmpty()) {
                    String[] splitedCameraIds = cameraId.split(",");
                    for (String splitedCameraItem : splitedCameraIds) {
                        String caption = "";
                        // Captions are looked up in additionalAssetInfo by asset id. A null map or
                        // a missing key leaves the caption as an empty string.
                        if(additionalAssetInfo !=null && additionalAssetInfo.get(splitedCameraItem)!=null) {
                            caption = additionalAssetInfo.get(splitedCameraItem).getAssetCaption();
                        }
                        FormAssetValue formAssetValue = new FormImageValue();
                        formAssetValue.setAssetId(splitedCameraItem);
                        formAssetValue.setCaption(caption);
                        attachmentList.add(formAssetValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.AUDIO.getValue())) {
                formValueGroup.setType(type);
                TextWidgetValue audioWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), TextWidgetValue.class);
                // Audio ids are split on commas like camera ids. Each one becomes a FormAudioValue
                // without a caption.
                String audioId = audioWidget.getWidgetValue();
                if (null != audioId && !audioId.isEmpty()) {
                    String[] splitedAudioIds = audioId.split(",");
                    for (String splitedAudioItem : splitedAudioIds) {
                        FormAssetValue formAssetValue = new FormAudioValue();
                        formAssetValue.setAssetId(splitedAudioItem);
                        attachmentList.add(formAssetValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.SIGNATURE.getValue())) {
                formValueGroup.setType(type);
                GroupListWidgetValue signatureWidgetValue = gsonHelper.fromJson(gsonHelper.toJson(widgetData), GroupListWidgetValue.class);
                // Each comma-separated signature id becomes one FormSignatureEntryValue.
                String signatureId = signatureWidgetValue.getWidgetValue();
                if (null != signatureId && !signatureId.isEmpty()) {
                    String[] splitedSignatureIds = signatureId.split(",");
                    for (String splitedSignatureItem : splitedSignatureIds) {
                        FormAssetValue formAssetValue = new FormSignatureEntryValue();
                        formAssetValue.setAssetId(splitedSignatureItem);
                        attachmentList.add(formAssetValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.QRCODE.getValue())) {
                formValueGroup.setType(type);
                UserListWidgetValue qrcodeWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), UserListWidgetValue.class);
                // QR code ids are split like camera ids and captioned from additionalAssetInfo in
                // the same way.
                String qrcodeId = qrcodeWidget.getWidgetValue();
                if (null != qrcodeId && !qrcodeId.isEmpty()) {
                    String[] splitedIds = qrcodeId.split(",");
                    for (String splitedItem : splitedIds) {
                        String caption = "";
                        if(additionalAssetInfo !=null && additionalAssetInfo.get(splitedItem)!=null) {
                            caption = additionalAssetInfo.get(splitedItem).getAssetCaption();
                        }
                        FormAssetValue formAssetValue = new FormQrcodeValue();
                        formAssetValue.setAssetId(splitedItem);
                        formAssetValue.setCaption(caption);
                        attachmentList.add(formAssetValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.FILE.getValue())) {
                formValueGroup.setType(type);
                DropdownWidgetValue fileWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), DropdownWidgetValue.class);
                // Each comma-separated file id becomes one FormSignatureValue without a caption.
                String fileId = fileWidget.getWidgetValue();
                if (null != fileId && !fileId.isEmpty()) {
                    String[] splitedIds = fileId.split(",");
                    for (String splitedItem : splitedIds) {
                        FormAssetValue formAssetValue = new FormSignatureValue();
                        formAssetValue.setAssetId(splitedItem);
                        attachmentList.add(formAssetValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.GEOLOCATION.getValue())) {
                formValueGroup.setType(type);
                GeoLocationWidget geoLocationWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), GeoLocationWidget.class);
                // A location value is added only when coordinates are present. Address details and
                // timestamp are copied alongside them.
                if (null != geoLocationWidget && geoLocationWidget.getWidgetValue().getCoords() != null) {
                    FormGeoLocationValue formGeoLocationValue = new FormGeoLocationValue();
                    formGeoLocationValue.setAddressDetails(geoLocationWidget.getWidgetValue().getAddressDetails());
                    formGeoLocationValue.setCoords(geoLocationWidget.getWidgetValue().getCoords());
                    formGeoLocationValue.setTimestamp(geoLocationWidget.getWidgetValue().getTimestamp());
                    attachmentList.add(formGeoLocationValue);
                }

            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.BARCODE.getValue())) {
                formValueGroup.setType(type);
                BaseModel barcodeWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), CameraWidgetValue.class);
                // Each barcode item maps its id to the key and its value to the scanned value,
                // giving one FormBarcodeValue per item.
                if (null != barcodeWidget && !barcodeWidget.getData().getItems().isEmpty()) {
                    for (ListItem barcodeItem : barcodeWidget.getData().getItems()) {
                        FormBarcodeValue formBarcodeValue = new FormBarcodeValue();
                        formBarcodeValue.setKey(barcodeItem.getId());
                        formBarcodeValue.setScannedValue(barcodeItem.getValue());
                        attachmentList.add(formBarcodeValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.TIMEPICKER.getValue())) {
                formValueGroup.setType(type);
                TimePickerWidgetValue timePickerWidgetValueWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), TimePickerWidgetValue.class);
                FormTimeValue timeValue = new FormTimeValue();
                // The time text is stored unparsed.
                timeValue.setTimeValue(timePickerWidgetValueWidget.getWidgetValue());
                attachmentList.add(timeValue);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.TABLEVIEW.getValue())) {
                formValueGroup.setType(type);
                // Unlike most branches, there is no round trip here: the widget value's toString()
                // is parsed directly as a FormListPage. The widget value must therefore print as
                // JSON of that shape.
                FormListPage formListPage = gsonHelper.fromJson(widgetData.getWidgetValue().toString(),FormListPage.class);
                attachmentList.add(formListPage);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.REPEATER.getValue())) {
                formValueGroup.setType(type);
                // Parses the widget value's string form into a FormSectionPage that holds widget
                // definitions and the entries filled against them.
                FormSectionPage formSectionPage = gsonHelper.fromJson(widgetData.getWidgetValue().toString(),FormSectionPage.class);

                // Each entry value is converted using the type of the widget it belongs to
                for(FormEntry entry: formSectionPage.getEntries()) {
                    for(FormEntryValue entryValue : entry.getValues()) {
                        // Picks the first widget definition whose data id equals the entry
                        // value's. If none matches, get() throws NoSuchElementException; the outer
                        // catch logs it, and the repeater page is not added to the list.
                        FormWidgetInfo widgetInfo = formSectionPage.getWidgets().stream().filter(wi -> wi.getWidgetDataGenyId().equals(entryValue.getWidgetDataGenyId())).findFirst().get();
                        // A temporary WidgetData gives the recursive call the entry's raw value,
                        // tagged with the type and data type of its widget definition.
                        WidgetData tempWidgetData= new WidgetData();
                        tempWidgetData.setWidgetValue(entryValue.getWidgetValue());
                        tempWidgetData.setWidgetDataGenyId(entryValue.getWidgetDataGenyId());
                        tempWidgetData.setWidgetDataType(widgetInfo.getWidgetDataType());
                        tempWidgetData.setWidgetType(widgetInfo.getWidgetType());

                        // The recursive call catches its own exceptions, so a failing nested value
                        // is logged there and comes back with whatever was collected.
                        // additionalAssetInfo is passed down so that nested camera and QR code ids
                        // get captions too.
                        FormValueGroup formWidgetData = convertFormToWorkFlowFormStructure(tempWidgetData,additionalAssetInfo);
                        // Replaces the entry's raw value in place with the converted list, so the
                        // page added below carries converted values. For example, a nested camera
                        // value "a1,a2" becomes two FormImageValue objects.
                        entryValue.setWidgetValue(formWidgetData.getValue());
                    }
                }

                attachmentList.add(formSectionPage);
            } else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.CHART.getValue())) {
                formValueGroup.setType(type);
                RadioWidgetValue chartWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData), RadioWidgetValue.class);
                // Each comma-separated chart id becomes one FormFileValue without a caption.
                String fileId = chartWidget.getWidgetValue();
                if (null != fileId && !fileId.isEmpty()) {
                    String[] splitedIds = fileId.split(",");
                    for (String splitedItem : splitedIds) {
                        FormAssetValue formAssetValue = new FormFileValue();
                        formAssetValue.setAssetId(splitedItem);
                        attachmentList.add(formAssetValue);
                    }
                }
            }
            else if (type.equalsIgnoreCase(WidgetTypes.WidgetType.TIMER.getValue())) {
                formValueGroup.setType(type);
                TimerWidgetValue timerWidget = gsonHelper.fromJson(gsonHelper.toJson(widgetData),TimerWidgetValue.class);
                // Copies the timer's value and mode into one FormModeValue. A null widget value
                // throws and is logged below.
                if(timerWidget !=null) {
                    FormModeValue formModeValueWidget= new FormModeValue();
                    formModeValueWidget.setValue(timerWidget.getWidgetValue().getValue());
                    formModeValueWidget.setMode(timerWidget.getWidgetValue().getMode());
                    attachmentList.add(formModeValueWidget);
                }
            }
        }
        catch (Exception ex){
            // A failure in any branch is logged with its message and swallowed. The caller
            // receives the partially filled group instead of an exception.
            Logger.logError("[WorkFlowParserHelper][convertFormToWorkFlowFormStructure] exception: "+ex);
        }
        // Runs after the catch, so every result, including an unknown type or a failed branch,
        // carries a non-null list.
        formValueGroup.setValue(attachmentList);
        return formValueGroup;
    }

    /**
     * Converts a widget whose assets are not saved yet. For camera, audio, signature, file and QR
     * code widgets, each asset gets a form value plus an upload request in the returned
     * attachments map, keyed by the same id the form value holds. Any other type goes to
     * convertFormToWorkFlowFormStructure, and the attachments map then stays empty.
     */
    protected WidgetAttachment convertUnSavedFormToWorkFlowFormStructure(final WidgetData widgetData){
        WidgetAttachment widgetAttachment= new WidgetAttachment();
        // Keyed by asset id. A repeated id overwrites the earlier request, while attachmentList
        // keeps both form values.
        ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> attachments = new ConcurrentHashMap<>();
        String type = widgetData.getWidgetType();
        FormValueGroup formValueGroup = new FormValueGroup();
        List<FormValue> attachmentList = new ArrayList<>();
        try {
            if(type.equalsIgnoreCase(WidgetTypes.WidgetType.CAMERA.getValue())) {
                formValueGroup.setType(type);
                // Re-serializes the widget value to JSON and parses it as an AssetDataList. Each
                // asset in it carries a local path, id, caption and file metadata.
                AssetDataList assetDataList = gsonHelper.fromJson(gsonHelper.toJson(widgetData.getWidgetValue()), AssetDataList.class);
                if (null != assetDataList) {
                    for (AssetData assetsObj : assetDataList.getAssets()) {
                        File assetFile = null;
                        // A random id is generated before the path check and discarded for remote
                        // assets. As a result, a local asset gets a different id each time the
                        // widget is converted.
                        String assetRandomUuid = SnapUtils.randomUuid();
                        // Remote assets keep their existing id, local ones get a new id and their file
                        if (assetsObj.getLocalPath().startsWith("http")) {
                            assetRandomUuid = assetsObj.getId();
                        } else {
                            assetFile = new File(assetsObj.getLocalPath());
                        }
                        String caption = "";
                        // The caption comes from the asset itself rather than from
                        // additionalAssetInfo, and null becomes an empty string.
                        if(assetsObj.getCaption()!= null) {
                            caption = assetsObj.getCaption();
                        }
                        FormAssetValue formAssetValue = new FormImageValue();
                        formAssetValue.setAssetId(assetRandomUuid);
                        formAssetValue.setCaption(caption);
                        attachmentList.add(formAssetValue);
                        // The request uses the same id as the form value, linking the form entry
                        // to its upload. For remote assets assetFile is null, so
                        // createAssetRequest skips the file-derived fields.
                        attachments.put(assetRandomUuid, createAssetRequest(assetRandomUuid, assetsObj, assetFile));
                    }
                }
                // Set inside the branch, so an exception mid-loop skips it. The returned group
                // then has its type but no value list from this method, while attachments keeps
                // the entries added before the failure.
                formValueGroup.setValue(attachmentList);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.AUDIO.getValue())) {
                formValueGroup.setType(type);
                AssetDataList assetDataList = gsonHelper.fromJson(gsonHelper.toJson(widgetData.getWidgetValue()), AssetDataList.class);
                if (null != assetDataList) {
                    for (AssetData assetsObj : assetDataList.getAssets()) {
                        File assetFile = null;
                        String assetRandomUuid = SnapUtils.randomUuid();
                        // Same remote check as the camera branch. Audio assets get a
                        // FormAudioValue and no caption.
                        if (assetsObj.getLocalPath().startsWith("http")) {
                            assetRandomUuid = assetsObj.getId();
                        } else {
                            assetFile = new File(assetsObj.getLocalPath());
                        }
                        FormAssetValue formAssetValue = new FormAudioValue();
                        formAssetValue.setAssetId(assetRandomUuid);
                        attachmentList.add(formAssetValue);
                        attachments.put(assetRandomUuid, createAssetRequest(assetRandomUuid, assetsObj, assetFile));
                    }
                }
                formValueGroup.setValue(attachmentList);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.SIGNATURE.getValue())) {
                formValueGroup.setType(type);
                AssetDataList assetDataList = gsonHelper.fromJson(gsonHelper.toJson(widgetData.getWidgetValue()), AssetDataList.class);
                if (null != assetDataList) {
                    for (AssetData assetsObj : assetDataList.getAssets()) {
                        File assetFile = null;
                        String assetRandomUuid = SnapUtils.randomUuid();
                        if (assetsObj.getLocalPath().startsWith("http")) {
                            assetRandomUuid = assetsObj.getId();
                        } else {
                            assetFile = new File(assetsObj.getLocalPath());
                        }
                        // Signature assets become FormSignatureEntryValue, matching the saved-form
                        // conversion for signatures.
                        FormAssetValue formAssetValue = new FormSignatureEntryValue();
                        formAssetValue.setAssetId(assetRandomUuid);
                        attachmentList.add(formAssetValue);
                        attachments.put(assetRandomUuid, createAssetRequest(assetRandomUuid, assetsObj, assetFile));
                    }
                }
                formValueGroup.setValue(attachmentList);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.FILE.getValue())) {
                formValueGroup.setType(type);
                AssetDataList assetDataList = gsonHelper.fromJson(gsonHelper.toJson(widgetData.getWidgetValue()), AssetDataList.class);
                if (null != assetDataList) {
                    for (AssetData assetsObj : assetDataList.getAssets()) {
                        File assetFile = null;
                        String assetRandomUuid = SnapUtils.randomUuid();
                        if (assetsObj.getLocalPath().startsWith("http")) {
                            assetRandomUuid = assetsObj.getId();
                        } else {
                            assetFile = new File(assetsObj.getLocalPath());
                        }
                        // File assets become FormSignatureValue, matching the saved-form
                        // conversion for the FILE type.
                        FormAssetValue formAssetValue = new FormSignatureValue();
                        formAssetValue.setAssetId(assetRandomUuid);
                        attachmentList.add(formAssetValue);
                        attachments.put(assetRandomUuid, createAssetRequest(assetRandomUuid, assetsObj, assetFile));
                    }
                }
                formValueGroup.setValue(attachmentList);
            }
            else if(type.equalsIgnoreCase(WidgetTypes.WidgetType.QRCODE.getValue())) {
                formValueGroup.setType(type);
                AssetDataList assetDataList = gsonHelper.fromJson(gsonHelper.toJson(widgetData.getWidgetValue()), AssetDataList.class);
                if (null != assetDataList) {
                    for (AssetData assetsObj : assetDataList.getAssets()) {
                        File assetFile = null;
                        String assetRandomUuid = SnapUtils.randomUuid();
                        if (assetsObj.getLocalPath().startsWith("http")) {
                            assetRandomUuid = assetsObj.getId();
                        } else {
                            assetFile = new File(assetsObj.getLocalPath());
                        }
                        // As with camera assets, the caption is taken from the asset and null
                        // becomes an empty string.
                        String caption = "";
                        if(assetsObj.getCaption()!= null) {
                            caption = assetsObj.getCaption();
                        }
                        FormAssetValue formAssetValue = new FormQrcodeValue();
                        formAssetValue.setAssetId(assetRandomUuid);
                        formAssetValue.setCaption(caption);
                        attachmentList.add(formAssetValue);
                        attachments.put(assetRandomUuid, createAssetRequest(assetRandomUuid, assetsObj, assetFile));
                    }
                }
                formValueGroup.setValue(attachmentList);
            } else {
                // Non-asset types reuse the saved-form converter. Passing null for
                // additionalAssetInfo means camera or QR code ids nested in repeater entries come
                // out with empty captions.
                formValueGroup = convertFormToWorkFlowFormStructure(widgetData,null);
            }
        } catch (Exception ex) {
            // Logs the exception object itself rather than only its text. The method still returns
            // whatever was built.
            Logger.logException("[WorkFlowParserHelper][convertUnSavedFormToWorkFlowFormStructure] exception", ex);
        }
        // Both parts are set even after a failure, so the caller gets a non-null group and a
        // non-null, possibly empty, map.
        widgetAttachment.setWorkFlowWidgetData(formValueGroup);
        widgetAttachment.setAttachments(attachments);
        return widgetAttachment;
    }

    /**
     * Builds upload requests for already stored assets of an app record. A ReplicationFilter
     * scoped to the record's app, environment, version, device and form is passed with assetIds to
     * the device's asset store. Each returned record whose file is downloaded and still on disk
     * becomes one request keyed by asset id. Other records are skipped without notice, so the map
     * can hold fewer entries than assetIds.
     */
    protected ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> createAssetRequestMap(final AppRecordData appRecordData, final List<String> assetIds) {
        ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> attachments = new ConcurrentHashMap<>();
        ReplicationFilter filter =  new ReplicationFilter();
        // The app id is converted to text with String.valueOf before it goes into the filter.
        filter.setAppId(String.valueOf(appRecordData.getAppMetaInfo().getAppId()));
        filter.setEnvironmentId(appRecordData.getAppMetaInfo().getEnvironmentId());
        filter.setAppVersion((appRecordData.getAppMetaInfo().getAppVersion()));
        filter.setDeviceId(appRecordData.getAppMetaInfo().getDeviceId());
        filter.setFormId(appRecordData.getAppMetaInfo().getFormId());
        // The filter's device id selects the store, which must be an AppAssetContract. Nothing
        // here catches the cast, so a ClassCastException reaches the caller.
        final List<AppAssetRecord> appassetRecordList =  ((AppAssetContract) getDeviceContract(filter.getDeviceId())).queryAssets(filter, assetIds);
        for(AppAssetRecord apassetRecord: appassetRecordList) {
            // Records not yet downloaded are skipped, as are downloaded ones whose file is no
            // longer on disk.
            if(apassetRecord.isDownloaded()) {
                final File assetFile = new File(apassetRecord.getAssetData().getFilePath());
                if(assetFile.exists()) {
                    WorkFlowCreateRequestAttachment workFlowCreateRequestAttachment = new WorkFlowCreateRequestAttachment();
                    workFlowCreateRequestAttachment.setAssetId(apassetRecord.getAssetId());
                    workFlowCreateRequestAttachment.setAssetName(apassetRecord.getAssetData().getName());
                    // Duration is copied only when non-empty; otherwise the request keeps whatever
                    // default it was constructed with.
                    if(!apassetRecord.getAssetInfo().getDuration().isEmpty()){workFlowCreateRequestAttachment.setAssetDuration(apassetRecord.getAssetInfo().getDuration());}
                    final String extension = Files.getFileExtension(assetFile.getName());
                    if (null != extension && !extension.isEmpty()) {
                        final MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String mimeType = myMime.getMimeTypeFromExtension(extension);
                        // Unknown extensions fall back to application/octet-stream, so every asset
                        // with an extension gets a content type. A file without an extension gets
                        // neither an extension nor a content type.
                        if(mimeType == null){
                            mimeType = "application/octet-stream";
                        }
                        workFlowCreateRequestAttachment.setAssetExtension(extension);
                        workFlowCreateRequestAttachment.setAssetContentType(mimeType);
                    }
                    workFlowCreateRequestAttachment.setAssetSize(assetFile.length());
                    // The delete marker comes from the stored record, unlike createAssetRequest,
                    // so assets marked deleted are still included and flagged.
                    workFlowCreateRequestAttachment.setDeleteMarker(apassetRecord.getRecord().isDeleteMarker());
                    workFlowCreateRequestAttachment.setAssetType(apassetRecord.getAssetData().getType());
                    workFlowCreateRequestAttachment.setAssetTag(apassetRecord.getAssetData().getTag());
                    workFlowCreateRequestAttachment.setExifMetadata(apassetRecord.getAssetData().getExifMetadata());
                    workFlowCreateRequestAttachment.setWidgetDataGenyId(apassetRecord.getAssetData().getWidgetDataGenyId());
                    // Keyed by asset id, so a duplicate record id replaces the earlier request. No
                    // asset path is set on these requests, unlike those built for unsaved local
                    // assets.
                    attachments.put(apassetRecord.getAssetId(), workFlowCreateRequestAttachment);
                }
            }
        }
        return attachments;
    }
}
