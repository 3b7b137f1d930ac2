package scripts;

import java.util.List;

/**
 * SQL of a data source's row table: a text column for each mapped column, each one indexed.
 */
public final class DataSourceColumnScripts {

    private DataSourceColumnScripts() {
    }

    public static String createIndexScript(String tableName, List<String> columnNames) {
        StringBuilder script = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columnNames.size(); i++) {
            script.append(i == 0 ? "" : ", ").append(columnNames.get(i)).append(" TEXT");
        }
        script.append(");");
        for (String columnName : columnNames) {
            script.append("CREATE INDEX IF NOT EXISTS ").append(tableName).append('_').append(columnName)
                    .append(" ON ").append(tableName).append(" (").append(columnName).append(");");
        }
        return script.toString();
    }
}
