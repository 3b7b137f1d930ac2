package net.quaritor.snap.module.appdatamanager;

import app.widget.WidgetListRequest;
import listview.ListViewMetadata;
import records.AppRecordData;

/** Saves, changes, deletes and lists the form records of one app on the device. */
public interface FormDataService {
    String insertData(AppRecordData appRecordData, String appStoreId);

    void updateData(AppRecordData appRecordData, String appStoreId);

    int getErrorCode();

    void deleteRecord(String appId, String environmentId, String recordId, String appStoreId);

    String extractData(ListViewMetadata listViewMetadata, WidgetListRequest widgetListRequest, String appStoreId);

    int getRecordCount(String appStoreId, int appId, String environmentId);
}
