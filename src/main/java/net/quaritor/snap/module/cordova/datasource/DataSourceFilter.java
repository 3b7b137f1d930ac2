/*
 * Mutable set of search criteria that DataSourceHandler fills and passes to
 * DataSourceRecordsReader. It names the data source id and table, the device id, the unique key,
 * the search text tokens and the search keys. The setters store the given references as they are,
 * with no validation.
 */
package net.quaritor.snap.module.cordova.datasource;

import java.util.ArrayList;
import java.util.List;

public class DataSourceFilter {

    private String dataSourceId;
    private String dataSourceTableName;
    private String deviceId;
    /**
     * DataSourceHandler fills this with the search key in getDataSource and with the value key in
     * searchSeletedValue.
     */
    private String uniqueKey;

    /**
     * Both lists start empty, so the getters return non-null lists unless a setter was given null.
     */
    private List<String> searchTextTokens = new ArrayList<>();
    private List<String> searchKeys = new ArrayList<>();

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getDataSourceTableName() {
        return dataSourceTableName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getSearchKeys() {
        return searchKeys;
    }

    public List<String> getSearchTextTokens() {
        return searchTextTokens;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setDataSourceTableName(String dataSourceTableName) {
        this.dataSourceTableName = dataSourceTableName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through here.
     */
    public void setSearchKeys(List<String> searchKeys) {
        this.searchKeys = searchKeys;
    }

    public void setSearchTextTokens(List<String> searchTextTokens) {
        this.searchTextTokens = searchTextTokens;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
