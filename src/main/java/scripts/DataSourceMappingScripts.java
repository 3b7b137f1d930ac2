package scripts;

/**
 * SQL of the table mapping each data source's column titles to the columns of its row table.
 */
public final class DataSourceMappingScripts {

    private DataSourceMappingScripts() {
    }

    public static String createTableScript() {
        return "CREATE TABLE IF NOT EXISTS DataSourceMapping ("
                + "DataSourceId TEXT, "
                + "DataSourceColumnName TEXT, "
                + "DBColumnName TEXT)";
    }
}
