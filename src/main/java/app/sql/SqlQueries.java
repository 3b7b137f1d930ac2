/*
 * Builds SQL statement strings for one local record table whose name each caller passes in; every
 * method is static, shares no state and returns text for the caller to execute. Rows are told
 * apart by RecordType ('appData' or 'assetData'), State, PendingSync and AppVersion, and the
 * methods fall into groups that select, count, reset state or delete by those columns. Most values
 * are joined into the text inside single quotes as given. Only quoteList and the filter-based
 * searches pass values through escapeLiteral, which doubles single quotes.
 */
package app.sql;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.module.cordova.datasource.DataSourceFilter;

import app.status.AppEnums.AppDataKind;
import app.status.AppEnums.AppStatus;
import app.status.AppEnums.PendingState;

/**
 * Contain common sql queries.
 */
public final class SqlQueries {

    /**
     * The creator filter is added only for a non-null, non-empty user id. formId is always added;
     * a null formId becomes the literal 'null' through string concatenation. Rows come
     * newest-modified first.
     */
    public static String selectFormRecords(String tableName,String userUserSysId,String formId) {

        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE RecordType = 'appData'";

            if (userUserSysId != null && !userUserSysId.isEmpty())
                sql = sql + " AND CreatedByUserId = '" + userUserSysId + "'";
            sql = sql + " AND FormDataGenyId = '" + formId + "'";

        sql = sql + " ORDER BY ModifiedOn DESC";

        return sql;

    }

    /**
     * Puts every appData row into the draft state, whatever its current state.
     */
    public static String setAllDraft(String tableName) {
        String sql = "UPDATE " + tableName;
        sql = sql + " SET State = " + AppStatus.DRAFT.getId() ;
        sql = sql + " WHERE RecordType = 'appData'";

        return sql;
    }

    /**
     * Only rows in the draft-editing state change, and they go back to draft.
     */
    public static String resetDraftEditing(String tableName) {
        String sql = "UPDATE " + tableName;
        sql = sql + " SET State = " + AppStatus.DRAFT.getId() ;
        sql = sql + " WHERE State = "+AppStatus.DRAFT_EDITING.getId();

        return sql;
    }

    /**
     * The active/editing counterpart of resetDraftEditing: rows in the editing state return to
     * active.
     */
    public static String resetEditingToActive(String tableName) {
        String sql = "UPDATE " + tableName;
        sql = sql + " SET State = " + AppStatus.ACTIVE.getId() ;
        sql = sql + " WHERE State = "+AppStatus.EDITING.getId();

        return sql;
    }

    /**
     * Returns the Json of active appData rows, oldest-modified first, capped at batchSize. Its
     * WHERE clause matches countActiveRecords, so the count gives how many rows these batches can
     * return in total.
     */
    public static String selectActiveBatch(String tableName, String userSysId, int batchSize, String formId) {
        String sql = "SELECT Json FROM " + tableName;
        sql = sql + " WHERE State = " + AppStatus.ACTIVE.getId();
        sql = sql + " AND RecordType = 'appData'";

        if (userSysId != null && !userSysId.isEmpty())
            sql = sql + " AND CreatedByUserId = '" + userSysId + "'";
        sql = sql + " AND FormDataGenyId = '" + formId + "'";

        sql = sql + " ORDER BY ModifiedOn ASC";

        sql = sql + " LIMIT " + batchSize;

        return sql;

    }

    public static String countActiveRecords(String tableName, String userSysId, String formId) {
        String sql = "SELECT count(Json) FROM " + tableName;
        sql = sql + " WHERE State = " + AppStatus.ACTIVE.getId();
        sql = sql + " AND RecordType = 'appData'";

        if (userSysId != null && !userSysId.isEmpty())
            sql = sql + " AND CreatedByUserId = '" + userSysId + "'";
        sql = sql + " AND FormDataGenyId = '" + formId + "'";

        return sql;

    }

    /**
     * Joins the values as quoted, comma-separated SQL literals for an IN list. For example, ["a",
     * "b'c"] gives 'a','b''c'.
     */
    public static String quoteList(List<String> params) {
        StringBuilder paramsText = new StringBuilder();
        for (String param : params) {
            paramsText.append(",").append("'").append(escapeLiteral(param)).append("'");
        }

        String result;
        // Each item is prefixed with a comma, so the first character is dropped. An empty list
        // yields an empty string.
        if (!paramsText.toString().isEmpty())
            result = paramsText.substring(1);
        else
            result = "";

        return result;
    }

    /**
     * Doubling a single quote is the SQL way to embed it in a quoted literal. A null value stays
     * null, and StringBuilder.append then writes it as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Selects asset paths of assetData rows whose form is not in currentForms but whose AppVersion
     * is in allAppVersions.
     */
    public static String selectStaleAssetPaths(List<String> allAppVersions,List<String> currentForms, String tableName) {
        return "SELECT AssetFullPath FROM "
                + tableName
                + " WHERE FormDataGenyId NOT IN("
                + quoteList(currentForms)
                + ") AND AppVersion IN (" + quoteList(allAppVersions)
                + ") AND RecordType = 'assetData'";

    }

    /**
     * Reads the EverSync flag of a single record by RecordId. updatePendingSync sets this flag to
     * 1.
     */
    public static String selectEverSync(String tableName, String firstChildRecordId) {
        String sql = "SELECT EverSync FROM " + tableName;
        sql = sql + " WHERE RecordId = '" + firstChildRecordId + "'";

        return sql;

    }

    /**
     * Counts appData rows whose AppVersion is in the given list.
     */
    public static String countOlderAppData(String tableName, List<String> appProtocolIdsOfOlderVersions) {
        String sql = "SELECT count(*) ";
        sql = sql + " FROM " + tableName;
        sql = sql + " WHERE AppVersion IN (" + quoteList(appProtocolIdsOfOlderVersions) + ")";
        sql = sql + " AND RecordType='" + AppDataKind.APPDATA.getValue() + "'";

        return sql;
    }

    public static String countOlderAssetData(String tableName, List<String> appProtocolIdsOfOlderVersions) {
        String sql = "SELECT count(*) ";
        sql = sql + " FROM " + tableName;
        // Two statements share this line. The second restricts the count to assetData rows.
        sql = sql + " WHERE AppVersion IN (" + quoteList(appProtocolIdsOfOlderVersions) + ")";        sql = sql + " AND RecordType='" + AppDataKind.ASSETDATA.getValue() + "'";

        return sql;
    }

    /**
     * Uses the same form/version condition as selectStaleAssetPaths but has no RecordType filter,
     * so it deletes appData and assetData rows alike.
     */
    public static String deleteStaleRecords(List<String> allAppVersions, List<String> currentForms, String tableName) {

        return "DELETE FROM " + tableName
                + " WHERE  FormDataGenyId NOT IN(" + quoteList(currentForms) + ")"
                + " AND AppVersion IN (" + quoteList(allAppVersions) +")";

    }

    public static String selectRecordIdsAndAssetPaths(String tableName,String appVersion) {
        String sql = "SELECT RecordId,AssetFullPath FROM " + tableName;
        sql = sql + " WHERE AppVersion = '" + appVersion + "'";


        return sql;

    }

    /**
     * PendingSync is compared with the number 1 here. selectPendingSyncRecords compares it with a
     * quoted state id instead.
     */
    public static String selectPendingAppData(String tableName, String appProtocolId) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE RecordType = '" + AppDataKind.APPDATA.getValue() + "'";
        sql = sql + " AND PendingSync = 1";
        sql = sql + " AND AppVersion = '" + appProtocolId + "'";
        return sql;

    }

    /**
     * Caps the result at 100000 rows.
     */
    public static String selectAllLimited(String tableName, ConcurrentHashMap<String,String> uniqueIds) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " LIMIT " + " " + 100000;
        return sql;

    }

    /**
     * The quote opened after AppVersion = is closed at the start of the next fragment. Both lines
     * must change together.
     */
    public static String selectRecordsByIds(String tableName, String appVersion, List<String> childRecordIds) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE AppVersion = '" + appVersion;
        sql = sql + "' AND RecordId IN (" + quoteList(childRecordIds) + ")";
        sql = sql + " ORDER BY CreatedOn ASC";
        return sql;

    }

    public static String selectByRecordId(String tableName,String recordId) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE RecordId = '" + recordId + "'";
        return sql;
    }

    /**
     * Same split-quote pattern as selectRecordsByIds, here for ParentRecordId. syncState is
     * inserted as a number.
     */
    public static String selectChildrenByPendingSync(String tableName, String recordId, int syncState) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE ParentRecordId = '" + recordId;
        sql = sql + "' AND PendingSync = " + syncState;
        return sql;

    }

    /**
     * appId is inserted without quotes here, unlike selectDataSourceIdsByApp, so its text must be
     * a valid SQL value on its own.
     */
    public static String selectDownloadingByApp(String tableName, String appId) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE AppId = " + appId;
        sql = sql + " AND DownloadInProgress = 1";
        return sql;
    }

    /**
     * A row matches when its DataSourceId equals the id or when its CouchbaseDocIds column
     * contains the id anywhere as a substring. Only rows not currently downloading are returned.
     */
    public static String selectNotDownloadingByDataSource(String tableName, String dataSourceId) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE DownloadInProgress = 0";
        sql = sql + " AND (DataSourceId = '" + dataSourceId;
        sql = sql + "' OR CouchbaseDocIds LIKE '%" + dataSourceId + "%')";

        return sql;

    }

    public static String selectDataSourceIdsByApp(String tableName, String appId) {
        String sql = "SELECT DataSourceId FROM " + tableName;
        sql = sql + " WHERE AppId = '" + appId;
        sql = sql + "'";

        return sql;

    }

    public static String selectByDataSource(String tableName, String dataSourceId) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE DataSourceId = '" + dataSourceId;
        sql = sql + "'";

        return sql;

    }

    public static String selectAll(String tableName) {

        return "SELECT * FROM " + tableName;
    }

    /**
     * keysList is inserted verbatim, so the caller must pass a ready list such as the output of
     * quoteList.
     */
    public static String deleteByKeys(String tableName, String rowKeyName, String keysList) {
        String sql = "DELETE FROM " + tableName;
        sql = sql + " WHERE " + rowKeyName + " IN (" + keysList + ")";
        return sql;

    }

    /**
     * Search keys and the unique key are translated to column names through uniqueIds. Keys
     * missing from the map give null, which is written as the text null. Tokens are ANDed
     * together, and keys are ORed within each token.
     */
    public static String selectBySearchFilter(String tableName,  DataSourceFilter dataSourceFilter, ConcurrentHashMap<String,String> uniqueIds) {
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE ";
        String uniqueKeyName = uniqueIds.get(dataSourceFilter.getUniqueKey());

        for (int i = 0; i < dataSourceFilter.getSearchTextTokens().size(); i++) {
            sql = sql + " ( ";
            String searchText = escapeLiteral(dataSourceFilter.getSearchTextTokens().get(i));
            // The labelled break fires only after the last key, where the loop would end anyway.
            // With tokens [ab, cd] and keys mapping to c1 and c2, the output is ( c1 like '%ab%'
            // OR c2 like '%ab%' ) AND ( c1 like '%cd%' OR c2 like '%cd%' ).
            The_loop:
            for (int j = 0; j < dataSourceFilter.getSearchKeys().size(); j++) {
                sql = sql + uniqueIds.get(dataSourceFilter.getSearchKeys().get(j)) + " like '%" + searchText + "%'";
                if (dataSourceFilter.getSearchKeys().size() > 1) {
                    // Search text will match any of the search keys, so using OR operator.
                    if (j < (dataSourceFilter.getSearchKeys().size() - 1)) {
                        sql = sql + " OR ";
                    } else {
                        break The_loop;
                    }
                }

            }
            sql = sql + " ) ";
            if (dataSourceFilter.getSearchTextTokens().size() > 1) {
                // When there are multiple tokens, they should all match so using AND operator.
                if (i < (dataSourceFilter.getSearchTextTokens().size() - 1)) {
                    sql = sql + " AND ";
                }
            }
        }

        // Grouping on the unique-key column returns at most one row per unique key, and the result
        // is capped at 50 rows.
        sql = sql + " GROUP BY " + uniqueKeyName + " ";

        sql = sql + " LIMIT " + " " + 50;
        return sql;

    }

    public static String selectPendingSyncRecords(String recordTableName) {
        String sql = "SELECT * FROM " + recordTableName;
        sql = sql + " WHERE RecordType = '" + AppDataKind.APPDATA.getValue() + "'";
        sql = sql + " AND PendingSync = '" + PendingState.PENDING.getId() + "'";
        return sql;
    }

    /**
     * formId must not be null, since isEmpty is called on it. With an empty formId the form filter
     * is skipped, and the else branch only closes the AppVersion quote.
     */
    public static String selectUnsyncedKeys(String tableName, String appVersionId, String formId) {
        String sql = "SELECT RecordId , ParentRecordId , RecordType FROM " + tableName;
        sql = sql + " WHERE AppVersion = '" + appVersionId;
        if (!formId.isEmpty()) {
            sql = sql + "' AND FormDataGenyId = '" + formId + "'";
        } else {
            sql = sql + "'";
        }
        sql = sql + " AND PendingSync = '1'";
        sql = sql + " ORDER BY CreatedOn ASC";
        return sql;
    }

    /**
     * EverSync is set to 1 whatever syncState is passed.
     */
    public static String updatePendingSync(String tableName, List<String> recordIds, int syncState) {
        String sql = "UPDATE " + tableName;
        sql = sql + " SET PendingSync = " + syncState;
        sql = sql + " , EverSync = 1";
        sql = sql + " WHERE RecordId IN (" + quoteList(recordIds) + ")";
        return sql;
    }

    public static String selectSequenceByRecordIds(String recordTable,List<String> uuidList) {
        String sql = "SELECT RecordId,Sequence,RevId FROM " + recordTable;
        sql = sql + " WHERE ";
        sql = sql + "RecordId IN (" + quoteList(uuidList) + ")";
        return sql;
    }

    /**
     * Returns one row per form with its row count and its PendingSync = 1 count. For example, a
     * form with three rows, one of them pending, gives TotalRecords 3 and PendingSyncCount 1.
     */
    public static String selectFormSyncCounts(String tableName){
        StringBuilder query = new StringBuilder();
        query.append("SELECT FormDataGenyId AS FormId, COUNT(*) AS TotalRecords, ");
        query.append("SUM(CASE WHEN PendingSync = 1 THEN 1 ELSE 0 END) AS PendingSyncCount ");
        query.append("FROM ").append(tableName).append(" GROUP BY FormDataGenyId");
        return query.toString();
    }

    /**
     * Only the first search token is used, and an empty token list makes get(0) throw
     * IndexOutOfBoundsException. It must exactly match the unique-key column.
     */
    public static String selectFirstByFilter(String tableName,  DataSourceFilter dataSourceFilter, ConcurrentHashMap<String,String> uniqueIds) {
        String uniqueKeyName = uniqueIds.get(dataSourceFilter.getUniqueKey());
        String firstToken = escapeLiteral(dataSourceFilter.getSearchTextTokens().get(0));
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE ";

        sql = sql+ uniqueKeyName + " = '" + firstToken + "' " ;

        sql = sql + " LIMIT " + " " + 1;

        return sql;

    }

    /**
     * The LIMIT equals the number of tokens, so duplicate tokens still raise the limit.
     */
    public static String selectByFilterTokens(String tableName,  DataSourceFilter dataSourceFilter, ConcurrentHashMap<String,String> uniqueIds) {

        String uniqueKeyName = uniqueIds.get(dataSourceFilter.getUniqueKey());
        String sql = "SELECT * FROM " + tableName;
        sql = sql + " WHERE ";

        sql = sql + uniqueKeyName + " IN (" + quoteList(dataSourceFilter.getSearchTextTokens()) + ")";

        sql = sql + " LIMIT " + " " + dataSourceFilter.getSearchTextTokens().size();

        return sql;

    }

    /**
     * Same shape as selectRecordsByIds, but it returns only the Json column for the given parent
     * ids.
     */
    public static String selectAssetJsonByIds(String tableName, String appProtocolId, List<String> parentIds) {
        String sql = "SELECT Json FROM " + tableName;
        sql = sql + " WHERE AppVersion = '" + appProtocolId;
        sql = sql + "' AND RecordId IN (" + quoteList(parentIds) + ")";
        sql = sql + " ORDER BY CreatedOn ASC";
        return sql;

    }





}
