/*
 * Turns stored app records into a JSON array with one list-view entry per record. Both public
 * entry points set the current template, load records through the app store that the SQLite
 * contract manager returns, clear the shared metadataList and refill it through buildListData,
 * then serialize it with Gson. The list path copies only the widgets named in the template and
 * fills in values the record holds. The single-record path emits every widget the record has and
 * always marks it editable. Each call overwrites listSize, metadataList and the template, so
 * results reflect only the most recent call.
 */
package net.quaritor.snap.module.appdatamanager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import environment.AppDeviceEnvironmentDetails;
import records.AppRecordData;
import records.AppRecordMetaData;
import app.records.AppDataContract;
import app.records.AppStore;
import fieldextraction.FieldExtractionProcessor;
import listview.ListViewMetadata;
import listview.WidgetListItem;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.utils.Logger;
import sqlite.SqLiteContractManager;
import app.widget.WidgetListRequest;

public class ExtractAppDataHandlerV1 implements AppDataExtractor {

    private final SqLiteContractManager sqLiteContractManager;
    /**
     * Cleared and rebuilt on every load; toListViewJson serializes exactly its contents.
     */
    private final List<ListViewMetadata> metadataList = new ArrayList<>();

    private final FieldExtractionProcessor fieldExtractionProcessor;

    /**
     * Counts every record the last list load returned, including records skipped for having no
     * widgets or failing to build; getRecordJson leaves it unchanged.
     */
    private int listSize;
    /**
     * Its widget list drives the template branch of buildMetadata; getRecordJson replaces it with
     * an empty instance because the all-widgets branch never reads it.
     */
    private ListViewMetadata listViewMetadata; //current list view metadata being processed

    @Inject
    public ExtractAppDataHandlerV1(SqLiteContractManager sqLiteContractManager, FieldExtractionProcessor fieldExtractionProcessor) {
        this.sqLiteContractManager = sqLiteContractManager;
        this.fieldExtractionProcessor = fieldExtractionProcessor;
    }

    /*
     * Generate the widget information
     */
    @NonNull
    private static WidgetListItem createWidgetInfo(WidgetData widgetData) {

        // The binding wraps the id in double braces, so id "name" gives "{{name}}".
        return new WidgetListItem(widgetData.getWidgetDataGenyId(),
                widgetData.getWidgetDataType(), "{{" + widgetData.getWidgetDataGenyId() + "}}",
                widgetData.getWidgetType(),
                widgetData.getWidgetValue());
    }

    @NonNull
    private static WidgetListItem copyWidgetInfo(WidgetListItem source) {
        // A new item per record, so setting a field value does not alter the template item that
        // every record shares.
        return new WidgetListItem(source.getId(),
                source.getDataType(),
                source.getBinding(),
                source.getType(),
                source.getValue());

    }

    private static boolean canEditRecord(AppRecordMetaData metaData, String AppStoreId, boolean isAllowEditOtherRecords) {
        // Editable when the record's device id equals the caller's store id, or when editing other
        // records is allowed; a null device id throws, which buildListData catches and logs.
        return metaData.getDeviceId().equals(AppStoreId) || isAllowEditOtherRecords;
    }

    /**
     * Converts list of widgets to map with key as widget id
     */
    private static Map<String, WidgetData> toWidgetDataMap(final Iterable<WidgetData> widgetDataIterable) {
        Map<String, WidgetData> widgetDataMap = new HashMap<String, WidgetData>();
        // With duplicate ids, the later widget replaces the earlier one.
        for (final WidgetData widgetData : widgetDataIterable) {
            widgetDataMap.put(widgetData.getWidgetDataGenyId(), widgetData);
        }
        return widgetDataMap;
    }

    private void loadListData(WidgetListRequest widgetConfig, String AppStoreId, String environmentId) {
        List<AppRecordData> dbRecordList = ((AppDataContract) getDeviceContract(AppStoreId)).getAppRecords(AppStoreId, widgetConfig);
        // Set from the raw record count before any record is built or skipped.
        listSize = dbRecordList.size();
        // Cleared first because buildListData only appends.
        metadataList.clear();
        buildListData(widgetConfig.getConfiguration().getWidgetConfiguration().getAllowEditOtherRecords(), dbRecordList, false, environmentId, AppStoreId);
    }

    private void loadSingleRecord(String recordId, String appId, String environmentId, String AppStoreId) {
        List<AppRecordData> appRecordDataList = new ArrayList<>();
        AppRecordData singleRecordData = ((AppDataContract) getDeviceContract(AppStoreId)).getAppRecord(appId, environmentId, AppStoreId, recordId);
        // If getAppRecord returns null, getMetaData in buildListData throws and is logged, and the
        // output is "[]".
        appRecordDataList.add(singleRecordData);
        metadataList.clear();
        // Passing true makes canEditRecord return true, so the single record is always editable.
        buildListData(true, appRecordDataList, true, environmentId, AppStoreId);
    }

    @Override
    public int getListSize() {
        return listSize;
    }

    /*
     * Builds the list view JSON for the records matching the widget configuration.
     */
    @Override
    public String getListViewJson(ListViewMetadata listViewMetadata, WidgetListRequest widgetConfig, String AppStoreId) {
        String environmentId = widgetConfig.getEnvironmentId();
        this.listViewMetadata = listViewMetadata;
        loadListData(widgetConfig, AppStoreId, environmentId);
        return toListViewJson();
    }

    /*
     * Builds the list view JSON for a single record with all its widgets.
     */
    @Override
    public String getRecordJson(ListViewMetadata listViewMetadata, AppDeviceEnvironmentDetails appDeviceEnvironmentDetails, String recordId) {
        String AppStoreId = appDeviceEnvironmentDetails.getDeviceId();
        int appId = appDeviceEnvironmentDetails.getAppId();
        String environmentId = appDeviceEnvironmentDetails.getEnvironmentId();
        this.listViewMetadata = new ListViewMetadata();

        loadSingleRecord(recordId, String.valueOf(appId), environmentId, AppStoreId);
        return toListViewJson();
    }

    private String toListViewJson() {
        Gson gson = new Gson();
        // An empty list serializes as "[]".
        final String data = gson.toJson(metadataList);
        Logger.logDebug("[ExtractAppDataHandlerV1][fetchListViewJson] List Data Json :");
        return data;
    }

    private ListViewMetadata buildMetadata(Map<String, WidgetData> dataMap, AppRecordMetaData appRecordMetaData, boolean allWidgets, String AppStoreId, boolean isAllowEditOtherRecords) {
        ListViewMetadata metadata = new ListViewMetadata();
        metadata.setRecordId(appRecordMetaData.getRecordId());
        metadata.setEditable(canEditRecord(appRecordMetaData, AppStoreId, isAllowEditOtherRecords));
        List<WidgetListItem> widgetListItems = listViewMetadata.getWidgets();
        List<WidgetListItem> widgetList = new ArrayList<>();
        if (allWidgets) {
            // Output order follows HashMap iteration, not the order in which the record stored its
            // widgets.
            for (Map.Entry<String, WidgetData> entry : dataMap.entrySet()) {
                WidgetData data = dataMap.get(entry.getKey());
                WidgetListItem widgetListItem = createWidgetInfo(data);
                widgetListItem.setFieldValue(fieldExtractionProcessor.extractFieldValue(data));
                widgetList.add(widgetListItem);
            }
        } else {
            // One output item per template widget, in template order. For template [a, b] and a
            // record holding only b, both items are emitted, and only b gets an extracted field
            // value.
            for (WidgetListItem widgetListItem : widgetListItems) {
                WidgetData data = dataMap.get(widgetListItem.getId());
                WidgetListItem newWidgetListItem = copyWidgetInfo(widgetListItem);
                if (data != null) {
                    newWidgetListItem.setFieldValue(fieldExtractionProcessor.extractFieldValue(data));
                }
                widgetList.add(newWidgetListItem);
            }
        }
        metadata.setWidgets(widgetList);
        return metadata;
    }

    private void buildListData(final boolean isAllowEditOtherRecords, final List<AppRecordData> appRecordDataList, final boolean allWidgets, final String environmentId, final String AppStoreId) {
        for (AppRecordData appRecordData : appRecordDataList) {
            try {
                final AppRecordMetaData appRecordMetaData = appRecordData.getMetaData();
                // Overwrites the record's own metadata with the caller's environment id.
                appRecordMetaData.setEnvironmentId(environmentId);
                final List<WidgetData> widgetsData = appRecordData.getWidgets();
                // A record with a null widget list adds no entry, so the JSON can hold fewer
                // entries than listSize.
                if (widgetsData != null) {
                    final Map<String, WidgetData> dataMap = toWidgetDataMap(widgetsData);
                    final ListViewMetadata metadata = buildMetadata(dataMap, appRecordMetaData, allWidgets, AppStoreId, isAllowEditOtherRecords);
                    metadataList.add(metadata);
                }
            } catch (Exception e) {
                Logger.logException("[ExtractAppDataHandlerV1][prepareListData] Error in preparing list for listview", e);
            }
        }
    }

    private AppStore getDeviceContract(String appStoreId) {
        // The result is cast to AppDataContract by both loaders, so a store of any other type
        // throws ClassCastException there.
        return sqLiteContractManager.getAppStore(appStoreId);
    }
}
