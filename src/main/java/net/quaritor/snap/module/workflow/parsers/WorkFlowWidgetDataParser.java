/*
 * Turns a FormValueGroup into a WidgetData for the workflow side. parseWidget compares the group's
 * type string, ignoring case, against each WidgetType value in turn and takes the first match.
 * Most branches cast the group's values to that widget's own form value class and copy them into a
 * widget-specific value object. Image, audio and file widgets instead go through buildAttachments,
 * which joins asset ids with the attachment map, and store the result as a JSON string produced by
 * GsonHelper.
 */
package net.quaritor.snap.module.workflow.parsers;

import com.google.inject.Inject;

import app.exif.AssetData;
import app.exif.AssetDataList;
import app.workflow.model2.AssetInfo;
import app.form.FormAssetValue;
import app.form.FormBarcodeValue;
import app.form.FormCheckboxValue;
import app.form.FormChoiceValue;
import app.form.FormDateValue;
import app.form.FormGeoLocationValue;
import app.form.FormLinkedDataValue;
import app.form.FormLinkedScreenValue;
import app.form.FormModeValue;
import app.form.FormRatingValue;
import app.form.FormSelectValue;
import app.form.FormTextValue;
import app.form.FormTimeValue;
import app.form.FormUserValue;
import app.form.FormValue;
import app.form.FormValueGroup;
import app.form.Group;
import geolocation.form.GeoLocationValue;
import widget.GroupListBasedWidgetValues;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.utils.GsonHelper;
import options.AppMetaInfo;
import options.CheckboxOptions;
import app.radio.RadioOption;
import options.SelectOption;
import app.form2.FormRadioValue;
import app.widget3.RatingValue;
import timer.TimerValue;
import app.widgetvalue.WidgetValue;
import app.widget2.WidgetTypes.WidgetType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class WorkFlowWidgetDataParser {

    /**
     * Used only to serialize attachment lists for the media branches.
     */
    private final GsonHelper gsonHelper;

    @Inject
    WorkFlowWidgetDataParser(final GsonHelper gsonHelper) {
        this.gsonHelper = gsonHelper;
    }

    /**
     * Every value in the group is cast to FormAssetValue, so a group holding any other FormValue
     * type throws ClassCastException. Each asset id is looked up in attachmentData, and ids with
     * no entry are skipped silently: two values of which only one has info yield a one-element
     * list. The caption comes from the form value and the other copied fields from AssetInfo;
     * content type and asset type are not copied. An empty group gives an AssetDataList holding an
     * empty list.
     */
    private static AssetDataList buildAttachments(FormValueGroup formValueGroup, ConcurrentMap<String, AssetInfo> attachmentData) {
        AssetDataList assetDataList = new AssetDataList();
        List<AssetData> assetDataArrayList = new ArrayList<>();
        List<FormValue> formValueList = formValueGroup.getValue();

        for (FormValue formValue : formValueList) {
            AssetData assetData = new AssetData();
            FormAssetValue assetValue = (FormAssetValue) formValue;
            String assetId = assetValue.getAssetId();
            String caption = assetValue.getCaption();
            AssetInfo assetInfo = attachmentData.get(assetId);
            if (assetInfo != null) {
                assetData.setAssetId(assetId);
                assetData.setCaption(caption);
                assetData.setAssetThumbnailPath(assetInfo.getAssetThumbnailPath());
                assetData.setAssetPath(assetInfo.getAssetPath());
                assetData.setAssetDuration(assetInfo.getAssetDuration());
                assetData.setAssetExtension(assetInfo.getAssetExtension());
                assetData.setAssetSize(assetInfo.getAssetSize());
                assetData.setAssetName(assetInfo.getAssetName());
                assetData.setAssetTag(assetInfo.getAssetTag());
                assetData.setWidgetDataGenyId(assetInfo.getWidgetDataGenyId());
                assetData.setExifMetadata(assetInfo.getExifMetadata());
                assetDataArrayList.add(assetData);
            }
        }

        assetDataList.setAssets(assetDataArrayList);
        return assetDataList;
    }

    /**
     * Converts the given form value group into a WidgetData structure.
     *
     * @param widgetDataGenyId   string that needs to be sent to the Workflow
     * @param formValueGroup     form value group to parse.
     * @param attachmentsDataMap Attachments for widgetData.
     * @return the converted widget data
     */
    public WidgetData parseWidget(String widgetDataGenyId, FormValueGroup formValueGroup, ConcurrentMap<String, AssetInfo> attachmentsDataMap) {
        // Widget type and widgetDataGenyId are set before branching. A type that matches no branch
        // still returns a WidgetData carrying both, with no data type or value.
        WidgetData workFlowData = new WidgetData();
        // A null type makes the first equalsIgnoreCase call throw NullPointerException.
        String widgetType = formValueGroup.getType();

        workFlowData.setWidgetType(widgetType);
        workFlowData.setWidgetDataGenyId(widgetDataGenyId);

        // Single-value widgets such as this one read only the first FormValue and break. An empty
        // list leaves the default, which here is an empty string.
        if (widgetType.equalsIgnoreCase(WidgetType.TEXT_BOX.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            String textValue = "";
            for (FormValue formValue : formValueGroup.getValue()) {
                // A value of any class other than FormTextValue throws ClassCastException; the
                // same holds for each branch's cast.
                FormTextValue formTextValue = (FormTextValue) formValue;
                textValue = formTextValue.getText();
                break;
            }
            workFlowData.setWidgetValue(textValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.SWITCH.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            String switchValue;
            // Only the first value's state counts, and with no values the switch reads false. True
            // becomes "ON", while false or an empty list becomes "OFF".
            Boolean isChecked = false;
            for (FormValue formValue : formValueGroup.getValue()) {
                FormCheckboxValue formSwitchValue = (FormCheckboxValue) formValue;
                isChecked = formSwitchValue.getState();
                break;
            }
            if (isChecked) {
                switchValue = "ON";
            } else {
                switchValue = "OFF";
            }
            workFlowData.setWidgetValue(switchValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.RADIO.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            FormRadioValue radioValue = new FormRadioValue();
            // There is no break here, so each value overwrites the option and the last one wins.
            // An empty list leaves a FormRadioValue with no option set.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormLinkedDataValue formLinkedDataValue = (FormLinkedDataValue) formValue;
                RadioOption radioChoiceOption = new RadioOption();
                radioChoiceOption.setId(formLinkedDataValue.getId());
                radioChoiceOption.setValue(formLinkedDataValue.getValue());
                radioChoiceOption.setDataGeny(formLinkedDataValue.getDataGeny());
                radioValue.setValue(radioChoiceOption);
            }
            workFlowData.setWidgetValue(radioValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.CHECKBOX.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            CheckboxOptions widgetValue = new CheckboxOptions();
            List<RadioOption> choiceOptionList = new ArrayList<>();
            // All values are kept, in list order, as RadioOption entries, so two checked values
            // produce a two-element options list.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormLinkedScreenValue checkBoxChoiceValue = (FormLinkedScreenValue) formValue;
                RadioOption checkBoxChoice = new RadioOption();
                checkBoxChoice.setId(checkBoxChoiceValue.getId());
                checkBoxChoice.setValue(checkBoxChoiceValue.getValue());
                checkBoxChoice.setDataGeny(checkBoxChoiceValue.getDataGeny());
                choiceOptionList.add(checkBoxChoice);
            }
            widgetValue.setOptions(choiceOptionList);
            workFlowData.setWidgetValue(widgetValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.DROPDOWN.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            AppMetaInfo dropDownValues = new AppMetaInfo();
            List<SelectOption> dropDownOptions = new ArrayList<>();

            // Each selected value becomes a SelectOption carrying only id and value, unlike the
            // radio and checkbox branches, which also copy dataGeny.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormSelectValue selectOptionValue = (FormSelectValue) formValue;
                SelectOption selectOption = new SelectOption();
                selectOption.setId(selectOptionValue.getId());
                selectOption.setValue(selectOptionValue.getValue());
                dropDownOptions.add(selectOption);
            }

            // The options list is stored even when empty, giving an AppMetaInfo with zero options.
            dropDownValues.setOptions(dropDownOptions);
            workFlowData.setWidgetValue(dropDownValues);
        }

        else if (widgetType.equalsIgnoreCase(WidgetType.DYNAMIC_DROPDOWN.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            AppMetaInfo dynamicDropDownValues = new AppMetaInfo();
            List<SelectOption> dynamicDropDownOptions = new ArrayList<>();

            for (FormValue formValue : formValueGroup.getValue()) {
                // Same shape as the dropdown branch, but the values are cast to FormChoiceValue
                // instead of FormSelectValue.
                FormChoiceValue selectOptionValue = (FormChoiceValue) formValue;
                SelectOption selectOption = new SelectOption();
                selectOption.setId(selectOptionValue.getId());
                selectOption.setValue(selectOptionValue.getValue());
                dynamicDropDownOptions.add(selectOption);
            }

            dynamicDropDownValues.setOptions(dynamicDropDownOptions);
            workFlowData.setWidgetValue(dynamicDropDownValues);
        }

        // represents the user list widget
        else if (widgetType.equalsIgnoreCase(WidgetType.USER_LIST.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            WidgetValue userList = new WidgetValue();
            List<FormUserValue> formUserValueList = new ArrayList<>();

            // Each user is copied field by field into a new FormUserValue, so the output shares no
            // user objects with the input group. Only these five fields carry over.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormUserValue formUserValueInstance = (FormUserValue) formValue;
                FormUserValue formUserValue = new FormUserValue();
                formUserValue.setFirstName(formUserValueInstance.getFirstName());
                formUserValue.setLastName(formUserValueInstance.getLastName());
                formUserValue.setEmail(formUserValueInstance.getEmail());
                formUserValue.setUserSysId(formUserValueInstance.getUserSysId());
                formUserValue.setUserInitials(formUserValueInstance.getUserInitials());
                formUserValueList.add(formUserValue);
            }
            userList.setUsers(formUserValueList);
            workFlowData.setWidgetValue(userList);

        }

        // represents the group list widget
        else if (widgetType.equalsIgnoreCase(WidgetType.GROUP_LIST.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            GroupListBasedWidgetValues groupListValue = new GroupListBasedWidgetValues();
            List<Group> groupList = new ArrayList<>();

            for (FormValue formValue : formValueGroup.getValue()) {
                Group groupInstance = (Group) formValue;
                // Groups are likewise rebuilt from name, id and dataGeny rather than reused.
                Group group = new Group(
                        groupInstance.getName(),
                        groupInstance.getId(),
                        groupInstance.getDataGeny()
                );
                groupList.add(group);
            }
            // An empty group still yields a value object holding an empty list, unlike the timer
            // and geolocation branches.
            groupListValue.setValues(groupList);
            workFlowData.setWidgetValue(groupListValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.RATING.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            RatingValue ratingValue = new RatingValue();

            // Only the first rating is used, and an empty list leaves the RatingValue as its
            // constructor left it.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormRatingValue formRatingValue = (FormRatingValue) formValue;
                int rating = formRatingValue.getRating();
                ratingValue.setValue(rating);
                break;
            }

            workFlowData.setWidgetValue(ratingValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.DATE.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            // The date string is passed through unchanged; no parsing or reformatting happens
            // here.
            String dateValue = "";
            for (FormValue formValue : formValueGroup.getValue()) {
                FormDateValue formDateValue = (FormDateValue) formValue;
                dateValue = formDateValue.getDateValue();
                break;
            }
            workFlowData.setWidgetValue(dateValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.TIMER.getValue())) {

            workFlowData.setWidgetDataType("Jstring");

            // A null or empty list returns early, so the value stays unset instead of becoming an
            // empty TimerValue.
            if (formValueGroup.getValue() == null || formValueGroup.getValue().isEmpty()) {
                return workFlowData;
            }

            TimerValue timeValue = new TimerValue();
            // Value and mode both come from the first FormModeValue only.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormModeValue formModeValue = (FormModeValue) formValue;
                timeValue.setValue(formModeValue.getValue());
                timeValue.setMode(formModeValue.getMode());
                break;
            }
            workFlowData.setWidgetValue(timeValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.TIMEPICKER.getValue())) {
            workFlowData.setWidgetDataType("Jstring");
            // Behaves like the date branch: it takes the first time string, or an empty string
            // when there are no values.
            String timeValue = "";
            for (FormValue formValue : formValueGroup.getValue()) {
                FormTimeValue formTimeValue = (FormTimeValue) formValue;
                timeValue = formTimeValue.getTimeValue();
                break;
            }
            workFlowData.setWidgetValue(timeValue);

        }

        //Widgets whose form data structure is same
        else if (widgetType.equalsIgnoreCase(WidgetType.CAMERA.getValue())
                || widgetType.equalsIgnoreCase(WidgetType.SIGNATURE.getValue())
                || widgetType.equalsIgnoreCase(WidgetType.QRCODE.getValue())
                || widgetType.equalsIgnoreCase(WidgetType.CHART.getValue())) {

            // These four types share one attachment-based layout and the "Jimage" data type. The
            // value is a JSON string, not an object, so consumers must parse it again.
            workFlowData.setWidgetDataType("Jimage");
            workFlowData.setWidgetValue(gsonHelper.toJson(buildAttachments(formValueGroup, attachmentsDataMap)));

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.AUDIO.getValue())) {

            // Audio differs from the image group only in its "Jaudio" data type.
            workFlowData.setWidgetDataType("Jaudio");
            workFlowData.setWidgetValue(gsonHelper.toJson(buildAttachments(formValueGroup, attachmentsDataMap)));

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.FILE.getValue())) {

            // Files use the same attachment serialization under the "Jfile" data type.
            workFlowData.setWidgetDataType("Jfile");
            workFlowData.setWidgetValue(gsonHelper.toJson(buildAttachments(formValueGroup, attachmentsDataMap)));

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.GEOLOCATION.getValue())) {

            workFlowData.setWidgetDataType("Jstring");

            // As with the timer, no values means an early return with only the type and id set.
            if (formValueGroup.getValue() == null || formValueGroup.getValue().isEmpty()) {
                return workFlowData;
            }

            GeoLocationValue geoLocationValue = new GeoLocationValue();
            // Address details, coordinates and timestamp are copied from the first value only.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormGeoLocationValue formGeoLocationValue = (FormGeoLocationValue) formValue;
                geoLocationValue.setAddressDetails(formGeoLocationValue.getAddressDetails());
                geoLocationValue.setCoords(formGeoLocationValue.getCoords());
                geoLocationValue.setTimestamp(formGeoLocationValue.getTimestamp());
                break;
            }
            workFlowData.setWidgetValue(geoLocationValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.BARCODE.getValue())) {

            workFlowData.setWidgetDataType("Jstring");
            AppMetaInfo barcodeValue = new AppMetaInfo();
            List<SelectOption> barcodeOptions = new ArrayList<>();
            // The barcode key becomes the option id and the scanned text its value, giving one
            // option per scan.
            for (FormValue formValue : formValueGroup.getValue()) {
                FormBarcodeValue formBarcodeValue = (FormBarcodeValue) formValue;
                SelectOption selectOption = new SelectOption();
                selectOption.setId(formBarcodeValue.getKey());
                selectOption.setValue(formBarcodeValue.getScannedValue());
                barcodeOptions.add(selectOption);
            }

            barcodeValue.setOptions(barcodeOptions);
            workFlowData.setWidgetValue(barcodeValue);

        }

        else if (widgetType.equalsIgnoreCase(WidgetType.TABLEVIEW.getValue())) {

            workFlowData.setWidgetDataType("Jstring");

            // The first FormValue is stored as is, not copied, so later changes to that object
            // show in the output. An empty list leaves the value unset.
            for (FormValue formValue : formValueGroup.getValue()) {
                workFlowData.setWidgetValue(formValue);
                break;
            }
        }

        else if (widgetType.equalsIgnoreCase(WidgetType.REPEATER.getValue())) {

            workFlowData.setWidgetDataType("Jstring");

            // Repeater data is handled exactly like the table view: the first FormValue object,
            // unconverted.
            for (FormValue formValue : formValueGroup.getValue()) {
                workFlowData.setWidgetValue(formValue);
                break;
            }
        }

        // Every branch except the early returns in the timer and geolocation branches reaches this
        // return.
        return workFlowData;

    }

}
