package net.quaritor.snap.module.appdatamanager;

import app.widget.WidgetListRequest;
import environment.AppDeviceEnvironmentDetails;

/** Reads stored records for a list view (described by T) and one record for a control. */
public interface ListDataHandler<T> {
    String getListViewJson(T listViewMetadata, WidgetListRequest widgetConfig, String appStoreId);

    String getRecordJson(T listViewMetadata, AppDeviceEnvironmentDetails appDeviceEnvironmentDetails, String recordId);

    int getListSize();
}
