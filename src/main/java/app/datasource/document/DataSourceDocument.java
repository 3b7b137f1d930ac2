package app.datasource.document;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.replication.PullDataSourceMetaRequestApp;

/**
 * A data source as the server sends it: its rows (column title to value), the documents it was
 * built from, its sequence, the app it belongs to and the ids of rows deleted on the server.
 */
public class DataSourceDocument {
    @SerializedName("dataSourceId")
    private String dataSourceId;

    @SerializedName("couchbaseDocIds")
    private List<String> couchbaseDocIds = new ArrayList<>();

    @SerializedName("sequence")
    private String sequence;

    @SerializedName("appInfo")
    private PullDataSourceMetaRequestApp appInfo;

    @SerializedName("rows")
    private List<ConcurrentHashMap<String, String>> rows = new ArrayList<>();

    @SerializedName("deletedRecordIds")
    private List<String> deletedRecordIds = new ArrayList<>();

    public String getDataSourceId() {
        return dataSourceId;
    }

    public List<String> getCouchbaseDocIds() {
        return couchbaseDocIds;
    }

    public String getSequence() {
        return sequence;
    }

    public PullDataSourceMetaRequestApp getAppInfo() {
        return appInfo;
    }

    public List<ConcurrentHashMap<String, String>> getRows() {
        return rows;
    }

    public List<String> getDeletedRecordIds() {
        return deletedRecordIds;
    }
}
