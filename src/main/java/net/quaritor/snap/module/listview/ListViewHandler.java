/*
 * Contract for list-view handlers: building update and refresh payloads for a list widget,
 * deleting records, and reading list-view settings per device and app.
 */
package net.quaritor.snap.module.listview;

import exceptions.DatabaseException;

public interface ListViewHandler<T> {

    String getUpdateRequestData(T widgetListRequest, String deviceId);

    String getRefreshRequestData(T widgetListRequest, String deviceId);

    void deleteRecord(String recordId, String deviceId, int appId, String environmentId);

    String getListViewSettings(int appId, String deviceId) throws DatabaseException;
}
