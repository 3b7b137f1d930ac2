package tables;

/**
 * SQL of an app's record table: one row per app record or asset record, with its JSON, its place
 * in the form and app version, its sync state and, for assets, the file it points at.
 */
public final class TableSqlBuilder {

    private TableSqlBuilder() {
    }

    public static String buildSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "RecordId TEXT PRIMARY KEY, "
                + "ParentRecordId TEXT, "
                + "FormDataGenyId TEXT, "
                + "RecordType TEXT, "
                + "AppVersion TEXT, "
                + "Sequence TEXT, "
                + "RevId TEXT, "
                + "Json TEXT, "
                + "PendingSync INTEGER DEFAULT 0, "
                + "EverSync INTEGER DEFAULT 0, "
                + "State INTEGER DEFAULT 0, "
                + "AssetPath TEXT, "
                + "AssetFullPath TEXT, "
                + "AssetPendingSync INTEGER DEFAULT 0, "
                + "CreatedBy TEXT, "
                + "ModifiedBy TEXT, "
                + "CreatedByUserId TEXT, "
                + "ModifiedByUserId TEXT, "
                + "CreatedOn INTEGER, "
                + "ModifiedOn INTEGER)";
    }
}
