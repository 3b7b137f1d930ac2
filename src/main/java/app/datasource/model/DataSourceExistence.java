package app.datasource.model;

/**
 * Whether a data source is stored on the device and ready, with the table its rows are in.
 */
public class DataSourceExistence {
    private boolean exists;
    private String dataSourceId;
    private String dataSourceTableName;

    public boolean exists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceTableName() {
        return dataSourceTableName;
    }

    public void setDataSourceTableName(String dataSourceTableName) {
        this.dataSourceTableName = dataSourceTableName;
    }
}
