/*
 * Keeps the per-device data-source store in step across three DAOs from DaoProvider: a master DAO
 * with one entry per data source, a mapping DAO that records which generated column holds each
 * header, and a data-source DAO that owns one row table per source, named by generateSqlTableName.
 * Saving writes the master entry first and then rebuilds the row table and mapping from the
 * document's rows. Deletion removes the master entry, then the mapping, then the table. Most
 * public methods delegate to a private twin with a retry flag, which reruns the whole operation
 * once when SnapUtils reports a connection-pool error.
 */
package app.datadao;

import android.content.Context;

import com.google.inject.Inject;

import app.datasource.dao.DataSourceDao;
import app.datasource.dao.DataSourceMappingDao;
import app.datasource.document.DataSourceDocument;
import app.datasource.model.DataSourceExistence;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import exceptions.DatabaseException;
import app.datasource.provider.DaoProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceMasterHelper {
    /**
     * Only used together with a device id to ask DaoProvider for DAOs; no DAO is held between
     * calls, so each method asks DaoProvider again.
     */
    private final Context context;

    @Inject
    public DataSourceMasterHelper(final Context context) {
        this.context = context;
    }

    /**
     * @param dataSource Recreates the table where each column's values will be stored, saves the
     *                   mapping of headers to column names and stores the rows
     */
    private void saveMapping(DataSourceDocument dataSource, String deviceId) throws
            DatabaseException {
        // Order matters: the old table is dropped before the new one is created, and the old
        // mapping is deleted before the new one is saved. The rows are saved last, into the table
        // just created, with the same in-memory mapping that was stored. A DatabaseException at
        // any step leaves the earlier steps done; it is logged and rethrown wrapped, so
        // saveDataSource decides whether to retry.
        try {
            DataSourceDao dataSourceDao = DaoProvider.getDataSourceDao(context, deviceId);
            String tableName = generateSqlTableName(dataSource.getDataSourceId());
            ConcurrentHashMap<String, String> columnMapping = buildColumnMapping(dataSource);
            List<String> columnNames = new ArrayList<>();
            // The column names come out in the map's iteration order, which need not be Col1, Col2
            // and so on; with no rows this list is empty.
            columnNames.addAll(columnMapping.values());
            dataSourceDao.dropTable(tableName);
            dataSourceDao.createTableIndexes(tableName, columnNames);
            DataSourceMappingDao mappingDao = DaoProvider.getMappingDao(context, deviceId);
            mappingDao.deleteDataSourceMapping(dataSource.getDataSourceId());
            mappingDao.saveDataSourceMapping(dataSource.getDataSourceId(), columnMapping);
            dataSourceDao.saveRecords(tableName, columnMapping, dataSource.getRows());
            // The download status of this source is set to 0 only after the rows are stored; if
            // any earlier step throws, this update is skipped.
            DaoProvider.getMasterDao(context, deviceId).updateDownloadStatus(dataSource.getDataSourceId(), 0);
        } catch (DatabaseException ex) {
            Logger.logError("[DataSourceMasterDaoHelper][saveMapping] Error in " +
                    "saveMapping DataSource" + ex);
            throw new DatabaseException(ex);
        }
    }

    /**
     * @param dataSourceId is the id of the particular DataSource
     * @return table name built from the hex form of the id, or the trimmed id on failure
     */
    public static String generateSqlTableName(final String dataSourceId) {
        String tableName = "";
        try {
            // The id's UTF-8 bytes are read as a positive BigInteger and printed as lowercase hex,
            // zero-padded to at least 40 digits; longer ids give longer names and are never
            // truncated. Example: id "ab" has bytes 0x61 0x62, which gives "Table_" followed by 36
            // zeros and then 6162.
            tableName = "Table_" + String.format("%040x", new BigInteger(1,
                    dataSourceId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            Logger.logError("[DataSourceMasterDaoHelper][generateSQLTableName] " +
                    "Error in generate SQL generateSQLTableName" + ex);
            // On any exception the trimmed raw id is returned as the table name, so that name is
            // not in the Table_ hex form.
            return dataSourceId.trim();
        }
        return tableName;
    }

    /**
     * Maps each column title to a unique column identifier
     */
    private ConcurrentHashMap<String, String> buildColumnMapping(DataSourceDocument dataSource) {
        ConcurrentHashMap<String, String> columnMapping = new ConcurrentHashMap<>();
        // Column headers are taken only from the first row, and with no rows the mapping is empty.
        // Each key gets "Col" plus a counter starting at 1, so a first row with keys A, B and C
        // yields three entries, Col1 to Col3, assigned in that row map's iteration order.
        if (!dataSource.getRows().isEmpty()) {
            int colNameCount = 1;
            for (Map.Entry<String, String> entry : dataSource.getRows().get(0).entrySet()) {
                columnMapping.put(entry.getKey(), "Col" + colNameCount++);
            }
        }
        return columnMapping;
    }

    /**
     * Calls createTable on the master and mapping DAOs. Row tables are not touched here.
     */
    public void createTables(String deviceId) {
        // The master table is created before the mapping table; neither call is wrapped in a catch
        // or retry here.
        DaoProvider.getMasterDao(context, deviceId).createTable();
        DaoProvider.getMappingDao(context, deviceId).createTable();
    }

    /**
     * @param ds id of the table
     */
    public void deleteDataSource(String ds, String deviceId) {
        deleteDataSource(ds, deviceId, true);
    }

    /**
     * Steps run in order and stop at the first exception, so a failure after the master delete can
     * leave a mapping or table behind. Any exception is logged and swallowed. Only a
     * connection-pool error triggers one more full run with retry off, which repeats deletes that
     * already succeeded. A null id does nothing.
     */
    private void deleteDataSource(String ds, String deviceId, boolean retryOnPoolError) {
        if (ds != null) {
            try {
                DaoProvider.getMasterDao(context, deviceId).deleteDataSource(ds);
                DaoProvider.getMappingDao(context, deviceId).deleteDataSourceMapping(ds);
                DataSourceDao dataSourceDao = DaoProvider.getDataSourceDao(context, deviceId);
                dataSourceDao.dropTable(generateSqlTableName(ds));
            } catch (Exception ex) {
                Logger.logError("[DataSourceMasterDaoHelper][deleteDataSource] " +
                        "Error in delete  DataSource" + ex);
                if (retryOnPoolError && SnapUtils.isConnectionPoolError(ex)) {
                    Logger.logException("[DataSourceMasterDaoHelper] [deleteDataSource] " +
                            "calling deleteDataSource again", ex);
                    deleteDataSource(ds, deviceId, false);
                }
            }
        }
    }

    /**
     * @param dsList ids of the table
     */
    public void deleteDataSources(List<String> dsList, String deviceId) {
        deleteDataSources(dsList, deviceId, true);
    }

    /**
     * Works like the single-id form, but the master and mapping deletes each take the whole list
     * in one call, and tables are dropped one id at a time. A failure on one drop skips the drops
     * for the ids after it. A null or empty list does nothing.
     */
    private void deleteDataSources(List<String> dsList, String deviceId, boolean retryOnPoolError) {
        if (dsList != null && !dsList.isEmpty()) {
            try {
                DaoProvider.getMasterDao(context, deviceId).deleteDataSources(dsList);
                DaoProvider.getMappingDao(context, deviceId).deleteDataSourceMappings(dsList);
                DataSourceDao dataSourceDao = DaoProvider.getDataSourceDao(context, deviceId);
                for (String ds : dsList) {
                    dataSourceDao.dropTable(generateSqlTableName(ds));
                }
            } catch (Exception ex) {
                Logger.logError("[DataSourceMasterDaoHelper][deleteDataSource] " +
                        "Error in delete  DataSource" + ex);
                if (retryOnPoolError && SnapUtils.isConnectionPoolError(ex)) {
                    Logger.logException("[DataSourceMasterDaoHelper] [deleteDataSource] " +
                            "calling deleteDataSource again", ex);
                    deleteDataSources(dsList, deviceId, false);
                }
            }
        }
    }

    /**
     * @param appId is id of the application
     */
    public void deleteDataSourcesForApp(String deviceId, String appId) {
        if (appId != null) {
            try {
                // Each id goes through the public deleteDataSource, so each gets its own one-time
                // retry and has its failures swallowed there; only an error while fetching the id
                // list reaches the catch below.
                List<String> dataSourceIdList = DaoProvider.getMasterDao(context, deviceId).getAppDataSourceIds(appId);
                for (String ds : dataSourceIdList) {
                    deleteDataSource(ds, deviceId);
                }
            } catch (Exception ex) {
                Logger.logError("[DataSourceMasterDaoHelper][deleteDataSources] " +
                        "Error in delete deleteDataSources" + ex);
            }
        }
    }

    /**
     * Deletes all data Sources
     */
    public void clearDataSources(String deviceId) {
        // Only the master DAO is called here; unlike deleteDataSource, this method itself makes no
        // mapping delete or table drop.
        DaoProvider.getMasterDao(context, deviceId).deleteAllDataSources();
    }

    /**
     * @param datasourceId is unique Identifier of the dataSource
     * @return mapping of dataSourceId exists with tableName
     */
    public DataSourceExistence getDataSourceIdTableNameMapping(String deviceId, String datasourceId) {
        return getDataSourceIdTableNameMapping(deviceId, datasourceId, true);
    }

    /**
     * Returns null when the lookup fails with a non-pool DatabaseException; after a pool error it
     * returns whatever the single retry returns.
     */
    private DataSourceExistence getDataSourceIdTableNameMapping(String deviceId, String datasourceId,
                                                                boolean retryOnPoolError) {
        try {
            return DaoProvider.getMasterDao(context, deviceId).getDataSourceExistence(datasourceId);
        } catch (DatabaseException ex) {
            Logger.logException("[DataSourceMasterDaoHelper] " +
                    "[getDataSourceExistsIdTableNameMapping] ", ex);
            if (retryOnPoolError && SnapUtils.isConnectionPoolError(ex)) {
                Logger.logError("[DataSourceMasterDaoHelper] " +
                        "[getDataSourceExistsIdTableNameMapping] calling " +
                        "getDataSourceIdTableNameMapping again");
                return getDataSourceIdTableNameMapping(deviceId, datasourceId, false);
            }
        }
        return null;
    }

    /**
     * Gets datasource entries
     */
    public String getDataSourceSummary(String deviceId) {
        return DaoProvider.getMasterDao(context, deviceId).getDataSourceMetaForLogging();
    }

    public boolean isDownloadInProgress(String deviceId, String applicationId) {
        return isDownloadInProgress(deviceId, applicationId, true);
    }

    /**
     * Any failure that the single retry does not recover returns false, which callers cannot tell
     * apart from a download that is not in progress.
     */
    private boolean isDownloadInProgress(String deviceId, String applicationId, boolean retryOnPoolError) {
        try {
            return DaoProvider.getMasterDao(context, deviceId).isDataSourceDownloadForAppInProgress(applicationId);
        } catch (DatabaseException e) {
            Logger.logException("[DataSourceMasterDaoHelper] " +
                    "[isDataSourceDownloadForAppInProgress] ", e);
            if (retryOnPoolError && SnapUtils.isConnectionPoolError(e)) {
                Logger.logException("[DataSourceMasterDaoHelper] " +
                        "[isDataSourceDownloadForAppInProgress] calling " +
                        "isDataSourceDownloadForAppInProgress again", e);
                return isDownloadInProgress(deviceId, applicationId, false);
            }
            return false;
        }
    }

    /**
     * Saves data Source
     *
     * @return true if saved successfully
     */
    public boolean saveDataSource(final DataSourceDocument dataSource, String deviceId) {
        return saveDataSource(dataSource, deviceId, true);
    }

    /**
     * resultCode comes from the master save alone; saveMapping then writes the mapping and rows.
     * If saveMapping throws, the method returns false (or the retry's result) even though the
     * master entry was saved. A retry reruns both the master save and the whole of saveMapping. A
     * null document returns false without touching the database.
     */
    private boolean saveDataSource(final DataSourceDocument dataSource, String deviceId, boolean retryOnPoolError) {
        boolean resultCode = false;
        if (dataSource != null) {
            try {
                resultCode = DaoProvider.getMasterDao(context, deviceId).saveDataSource(dataSource);
                saveMapping(dataSource, deviceId);
            } catch (DatabaseException exc) {
                Logger.logError("[DataSourceMasterDaoHelper][saveDataSource] " +
                        "Error in saving DataSource" + exc);
                if (retryOnPoolError && SnapUtils.isConnectionPoolError(exc)) {
                    Logger.logException("[DataSourceMasterDaoHelper] " +
                            "[saveDataSource] calling saveDataSource again", exc);
                    return saveDataSource(dataSource, deviceId, false);
                }
                return false;
            }
        }
        return resultCode;
    }
}
