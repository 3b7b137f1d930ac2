package scripts;

/**
 * SQL of the table listing each data source stored on the device.
 */
public final class DataSourceMasterScripts {

    private DataSourceMasterScripts() {
    }

    public static String createTableScript() {
        return "CREATE TABLE IF NOT EXISTS DataSourceMaster ("
                + "DataSourceId TEXT PRIMARY KEY, "
                + "CouchbaseDocIds TEXT, "
                + "Sequence TEXT, "
                + "AppId TEXT, "
                + "DataSourceTableName TEXT, "
                + "DownloadInProgress INTEGER DEFAULT 0)";
    }
}
