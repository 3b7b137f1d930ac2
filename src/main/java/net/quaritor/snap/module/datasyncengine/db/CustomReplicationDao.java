/*
 * Reads and writes a tenant's sync data, each call choosing the database by device id. Replication
 * metadata for apps and data sources goes through the Room DAOs that TenantDaoProvider returns for
 * the device. App records and asset records live in one table per app and environment in the
 * tenant's data database, reached through DaoProvider, AppDataDao, AppAssetDao or raw SQL on the
 * BaseDao's database. getPendingDocs splits a version's unsynced rows into parent records and
 * asset records and maps each asset to its parent. updatePendingState is the write that marks
 * those rows after a push. The raw queries catch runtime errors, log them and return what they had
 * read by then.
 */
package net.quaritor.snap.module.datasyncengine.db;

import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.AppAssetDao;
import app.data.AppDataDao;
import app.database.entity.AppMasterConfigurationEntity;
import app.datadao.DataSourceMasterHelper;
import app.datasource.document.DataSourceDocument;
import app.datasource.provider.DaoProvider;
import app.replication.entity.ReplicationMetaEntity;
import app.replication2.PendingDocs;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationRecord;
import app.sql.SqlQueries;
import app.state.ReplicationState;
import app.status.AppEnums.AppDataKind;
import database.BaseDao;
import datasourceentities.DataSourceReplicationsMetaEntity;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsDao;
import net.quaritor.snap.database.room.dao.datasource.DataSourceReplicationsMetaDao;
import net.quaritor.snap.database.room.dao.formapps.AppReplicationsMetaDao;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import records.AppAssetRecord;
import records.AppRecordData;
import sync.RecordSequenceRevId;

/**
 * The storage the sync engine works on, per tenant (device): the replication metadata of apps and
 * data sources (the tenant's Room database) and the app records, asset records and data-source
 * documents they move (the tenant's data database). Several names that callers use for one
 * operation (get/find a replication, save/update it) lead to the same code.
 */
public class CustomReplicationDao {
    /**
     * Needed to open the tenant's data database through DaoProvider and AppDataDao.
     */
    private final Context context;
    /**
     * Hands out the Room DAOs of a tenant by device id; its results are cast to the concrete DAO
     * types here.
     */
    private final TenantDaoProvider tenantDaoProvider;
    private final DataSourceMasterHelper dataSourceMasterHelper;
    private final GsonHelper gsonHelper;

    @Inject
    CustomReplicationDao(Context context, TenantDaoProvider tenantDaoProvider,
                         DataSourceMasterHelper dataSourceMasterHelper, GsonHelper gsonHelper) {
        this.context = context;
        this.tenantDaoProvider = tenantDaoProvider;
        this.dataSourceMasterHelper = dataSourceMasterHelper;
        this.gsonHelper = gsonHelper;
    }

    // ======== app replication metadata ========

    private AppReplicationsMetaDao replicationsDao(String deviceId) {
        // The DAO is looked up again on every call; nothing is cached in this class.
        return (AppReplicationsMetaDao) tenantDaoProvider.getAppReplicationsMetaDao(deviceId);
    }

    public ReplicationMetaEntity getReplication(String deviceId, String replicationId) {
        return replicationsDao(deviceId).findByReplicationId(replicationId);
    }

    public ReplicationMetaEntity getReplicationEntity(String deviceId, String replicationId) {
        return getReplication(deviceId, replicationId);
    }

    public ReplicationMetaEntity findReplicationMeta(String deviceId, String replicationId) {
        return getReplication(deviceId, replicationId);
    }

    public ReplicationMetaEntity getReplicationMetaEntity(String deviceId, String replicationId) {
        return getReplication(deviceId, replicationId);
    }

    /**
     * The tenant database is chosen from the entity's own device id, so the entity must carry one.
     * The update and save aliases below all write through this insert.
     */
    public void saveReplication(ReplicationMetaEntity replicationMetaEntity) {
        replicationsDao(replicationMetaEntity.getDeviceId()).insert(replicationMetaEntity);
    }

    public void updateReplicationEntity(ReplicationMetaEntity replicationMetaEntity) {
        saveReplication(replicationMetaEntity);
    }

    public void updateReplicationMeta(ReplicationMetaEntity replicationMetaEntity) {
        saveReplication(replicationMetaEntity);
    }

    public void saveReplicationMetaEntity(ReplicationMetaEntity replicationMetaEntity) {
        saveReplication(replicationMetaEntity);
    }

    /** The replications of the version that wait for a restart (or not) or are queued. */
    public List<ReplicationMetaEntity> getReplicationEntities(String deviceId, String appVersion,
                                                              boolean restartRequested) {
        // Passes the numeric id of the QUEUED state, which the DAO query uses with the version and
        // the restart flag.
        return replicationsDao(deviceId).findByVersionOrState(appVersion, restartRequested,
                ReplicationState.QUEUED.getId());
    }

    public List<ReplicationMetaEntity> getAppReplicationEntities(String deviceId, String appId,
                                                                 String environmentId, String appVersion) {
        return replicationsDao(deviceId).findByAppEnvironmentVersion(appId, environmentId, appVersion);
    }

    public List<ReplicationMetaEntity> getQueuedReplications(String deviceId) {
        return replicationsDao(deviceId).findByReplicationState(ReplicationState.QUEUED.getId());
    }

    /**
     * Wraps each queued replication in a ReplicationRecord, in the order the DAO returns them; no
     * queued rows gives an empty list.
     */
    public List<ReplicationRecord> getReplicationRecords(String deviceId) {
        List<ReplicationRecord> records = new ArrayList<>();
        for (ReplicationMetaEntity replication : getQueuedReplications(deviceId)) {
            records.add(new ReplicationRecord(replication));
        }
        return records;
    }

    public void updatePushBatchInProgress(String deviceId, String replicationId, String pushBatchId) {
        // The DAO takes the batch id first and the replication id second, the reverse of this
        // method's parameters.
        replicationsDao(deviceId).updatePushBatchInProgress(pushBatchId, replicationId);
    }

    /** Deletes the replications of an app version. */
    public void deleteReplications(String deviceId, String appVersion) {
        // Removes the metadata rows only; the records of that version are left in place.
        replicationsDao(deviceId).deleteByVersion(appVersion);
    }

    public void deleteReplicationEntities(String deviceId, String appVersion) {
        deleteReplications(deviceId, appVersion);
    }

    public void deleteCustomReplications(String deviceId, String appVersion) {
        deleteReplications(deviceId, appVersion);
    }

    public void deleteCustomReplicationsByApp(String deviceId, String appId, String environmentId) {
        // Matches on app and environment, so rows of every version of the app go.
        replicationsDao(deviceId).deleteByAppAndEnvironment(appId, environmentId);
    }

    public AppMasterConfigurationEntity getMasterConfiguration(String deviceId, String appId, String environmentId) {
        // The master configuration of one app in one environment, from the tenant's Room database.
        return ((AppMasterConfigurationsDao) tenantDaoProvider.getAppMasterConfigurationsDao(deviceId))
                .getByAppAndEnvironment(appId, environmentId);
    }

    // ======== data-source replication metadata and documents ========

    private DataSourceReplicationsMetaDao dataSourceReplicationsDao(String deviceId) {
        return (DataSourceReplicationsMetaDao) tenantDaoProvider.getDataSourceReplicationsMetaDao(deviceId);
    }

    public DataSourceReplicationsMetaEntity getCustomReplication(String deviceId, String replicationId) {
        return dataSourceReplicationsDao(deviceId).getReplicationById(replicationId);
    }

    public void insertReplication(DataSourceReplicationsMetaEntity replication) {
        // As with app replications, the device comes from the entity, and updateDataSourceMeta
        // writes through the same insert.
        dataSourceReplicationsDao(replication.getDeviceId()).insert(replication);
    }

    public void updateDataSourceMeta(DataSourceReplicationsMetaEntity replication) {
        insertReplication(replication);
    }

    public void deleteReplicationsForApp(String deviceId, String appId) {
        // Deletes the data-source replication metadata of the app; the documents are removed
        // separately through deleteDataSourceRecords.
        dataSourceReplicationsDao(deviceId).deleteByAppId(appId);
    }

    public void saveDataSourceDocument(String deviceId, DataSourceDocument document) {
        // DataSourceMasterHelper takes the document first and the device id second.
        dataSourceMasterHelper.saveDataSource(document, deviceId);
    }

    public void deleteDataSourceRecords(String deviceId, List<String> dataSourceIds) {
        dataSourceMasterHelper.deleteDataSources(dataSourceIds, deviceId);
    }

    public void deleteDocs(String deviceId, List<String> dataSourceIds) {
        deleteDataSourceRecords(deviceId, dataSourceIds);
    }

    // ======== app records and asset records ========

    private static String tableName(String appId, String environmentId) {
        // Each app and environment pair has its own table, named by DaoProvider.getCombinedAppId;
        // records and asset records share that table.
        return DaoProvider.getCombinedAppId(appId, environmentId);
    }

    private static String tableName(ReplicationFilter filter) {
        return tableName(filter.getAppId(), filter.getEnvironmentId());
    }

    private BaseDao baseDao(String deviceId) {
        // Gives raw SQL access to the tenant's data database.
        return DaoProvider.getBaseDao(context, deviceId);
    }

    private AppDataDao appDataDao(String deviceId) {
        // A new AppDataDao is made on each call, for the device's database under the shared
        // database path.
        return new AppDataDao(context, DaoProvider.getDatabasePath(context), DaoProvider.getDatabaseName(deviceId), deviceId);
    }

    private AppAssetDao appAssetDao(String deviceId) {
        return DaoProvider.getAppAssetDao(context, deviceId);
    }

    public boolean saveAppRecord(ReplicationFilter filter, AppRecordData appRecordData) {
        // The record is passed both as an object and as its JSON text.
        return appDataDao(filter.getDeviceId()).insertRecord(tableName(filter), appRecordData, gsonHelper.toJson(appRecordData));
    }

    public boolean saveAssetRecord(ReplicationFilter filter, AppAssetRecord appAssetRecord) {
        return appAssetDao(filter.getDeviceId()).saveRecord(tableName(filter), appAssetRecord, gsonHelper.toJson(appAssetRecord));
    }

    public List<AppRecordData> getAppRecords(ReplicationFilter filter, List<String> recordIds) {
        List<AppRecordData> records = new ArrayList<>();
        // An empty id list returns at once, so no query with an empty id list is built.
        if (recordIds.isEmpty()) {
            return records;
        }
        String query = SqlQueries.selectAssetJsonByIds(tableName(filter), filter.getAppVersion(), recordIds);
        // try-with-resources closes the cursor even after a failure; a runtime error is logged and
        // the records parsed so far are returned.
        try (Cursor cursor = baseDao(filter.getDeviceId()).getDatabase().rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                // The first column holds the record's JSON, which is parsed back into
                // AppRecordData.
                records.add(gsonHelper.fromJson(cursor.getString(0), AppRecordData.class));
            }
        } catch (RuntimeException e) {
            Logger.logException("[CustomReplicationDao][getAppRecords] ", e);
        }
        return records;
    }

    public List<AppAssetRecord> getAppAssetRecords(ReplicationFilter filter, List<String> recordIds) {
        return appAssetDao(filter.getDeviceId()).getSelectedAppAssetRecords(tableName(filter), filter, recordIds, gsonHelper);
    }

    public AppAssetRecord getRecord(ReplicationFilter filter, String recordId) {
        return appAssetDao(filter.getDeviceId()).getAppAssetData(tableName(filter), recordId, gsonHelper);
    }

    public String getAssetPath(ReplicationFilter filter, String recordId) {
        return appAssetDao(filter.getDeviceId()).getRecordAssetPath(tableName(filter), recordId);
    }

    public void deleteAssetDoc(ReplicationFilter filter, String recordId) {
        // Deletes the row by record id from the app's table through the BaseDao.
        baseDao(filter.getDeviceId()).deleteRecordById(tableName(filter), recordId);
    }

    /** The ids of the asset records that belong to a record. */
    public List<String> getAssetDocsForParent(ReplicationFilter filter, String parentRecordId) {
        List<String> assetIds = new ArrayList<>();
        // The table name cannot be a bound parameter, so it is concatenated; the parent id and the
        // asset kind are bound.
        String query = "SELECT RecordId FROM " + tableName(filter) + " WHERE ParentRecordId = ? AND RecordType = ?";
        try (Cursor cursor = baseDao(filter.getDeviceId()).getDatabase().rawQuery(query,
                new String[]{parentRecordId, AppDataKind.ASSETDATA.getValue()})) {
            while (cursor.moveToNext()) {
                assetIds.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.logException("[CustomReplicationDao][getAssetDocsForParent] ", e);
        }
        return assetIds;
    }

    /** The stored sequence, revision and kind of each listed record that exists on the device. */
    public List<RecordSequenceRevId> getRecordSequences(ReplicationFilter filter, List<String> recordIds) {
        List<RecordSequenceRevId> sequences = new ArrayList<>();
        if (recordIds.isEmpty()) {
            return sequences;
        }
        // One placeholder per id, so three ids give "?,?,?" and every id is bound rather than
        // pasted into the SQL.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < recordIds.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        String query = "SELECT RecordId, Sequence, RevId, RecordType FROM " + tableName(filter)
                + " WHERE RecordId IN (" + placeholders + ")";
        // Ids that have no row are simply missing from the result, so the list can be shorter than
        // recordIds.
        try (Cursor cursor = baseDao(filter.getDeviceId()).getDatabase().rawQuery(query, recordIds.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                // Columns in select order: id, sequence, revision and record type (stored as the
                // doc type).
                RecordSequenceRevId sequence = new RecordSequenceRevId();
                sequence.setRecordId(cursor.getString(0));
                sequence.setSequence(cursor.getString(1));
                sequence.setRevId(cursor.getString(2));
                sequence.setDocType(cursor.getString(3));
                sequences.add(sequence);
            }
        } catch (RuntimeException e) {
            Logger.logException("[CustomReplicationDao][getRecordSequences] ", e);
        }
        return sequences;
    }

    public boolean updateRecordSequences(String appId, String environmentId, String deviceId,
                                         List<RecordSequenceRevId> sequences) {
        // The table is derived from the app and environment here, since this method takes no
        // filter.
        return appDataDao(deviceId).updateRecordSequenceRevIds(tableName(appId, environmentId), sequences);
    }

    /**
     * The records and asset records of the filter's app version (and form, when it names one) that
     * wait to be pushed, oldest first, with the assets of each record.
     */
    public PendingDocs getPendingDocs(ReplicationFilter filter) {
        List<String> parentDocs = new ArrayList<>();
        List<String> assetDocs = new ArrayList<>();
        Map<String, List<String>> assetDocsMapping = new HashMap<>();
        // A null form id is passed to the query builder as an empty string.
        String formId = filter.getFormId() == null ? "" : filter.getFormId();
        String query = SqlQueries.selectUnsyncedKeys(tableName(filter), filter.getAppVersion(), formId);
        try (Cursor cursor = baseDao(filter.getDeviceId()).getDatabase().rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                String recordId = cursor.getString(0);
                String parentRecordId = cursor.getString(1);
                // Column 2 is the row's kind. Asset rows go into the flat asset list and, under
                // their parent id, into the map; every other row is a parent. Rows (r1, record),
                // (a1 of r1, asset) and (a2 of r1, asset) give parents [r1], assets [a1, a2] and
                // mapping {r1: [a1, a2]}.
                if (AppDataKind.ASSETDATA.getValue().equals(cursor.getString(2))) {
                    assetDocs.add(recordId);
                    // The parent's list is created with its first asset, so parents without
                    // pending assets have no map entry.
                    List<String> assets = assetDocsMapping.get(parentRecordId);
                    if (assets == null) {
                        assets = new ArrayList<>();
                        assetDocsMapping.put(parentRecordId, assets);
                    }
                    assets.add(recordId);
                } else {
                    parentDocs.add(recordId);
                }
            }
        } catch (RuntimeException e) {
            // On a failure the partial lists are still returned, and that failure is only logged.
            Logger.logException("[CustomReplicationDao][getPendingDocs] ", e);
        }
        PendingDocs pendingDocs = new PendingDocs();
        pendingDocs.setParentDocs(parentDocs);
        pendingDocs.setAssetDocs(assetDocs);
        pendingDocs.setAssetDocsMapping(assetDocsMapping);
        return pendingDocs;
    }

    public boolean hasPendingParentDocs(ReplicationFilter filter) {
        // Runs the full pending query and builds the asset map only to check that at least one
        // parent is pending.
        return !getPendingDocs(filter).getParentDocs().isEmpty();
    }

    public boolean isParentRecordPending(String appId, String environmentId, String deviceId) {
        return appDataDao(deviceId).isParentRecordPending(tableName(appId, environmentId));
    }

    /** One record (the replication id of a specific-document replication is its record id) and its assets. */
    public PendingDocs getSpecificPushDocs(ReplicationFilter filter, String recordId) {
        return specificDocs(filter, recordId);
    }

    public PendingDocs getSpecificPullDocs(ReplicationFilter filter, String recordId) {
        return specificDocs(filter, recordId);
    }

    private PendingDocs specificDocs(ReplicationFilter filter, String recordId) {
        PendingDocs pendingDocs = new PendingDocs();
        // Wrapped in an ArrayList so callers get a list they can change. The record id is used as
        // given without checking it exists, and the asset mapping is not set.
        pendingDocs.setParentDocs(new ArrayList<>(Collections.singletonList(recordId)));
        pendingDocs.setAssetDocs(getAssetDocsForParent(filter, recordId));
        return pendingDocs;
    }

    /** Marks the records pending or not pending; not pending also marks them as synced once. */
    public boolean updatePendingState(ReplicationFilter filter, List<String> recordIds, int pendingState) {
        if (recordIds.isEmpty()) {
            // No ids means nothing to mark, which counts as success without touching the database.
            return true;
        }
        try {
            // SqlQueries builds the statement from the table, the ids and the state; a runtime
            // failure returns false instead of throwing.
            baseDao(filter.getDeviceId()).executeStatement(SqlQueries.updatePendingSync(tableName(filter), recordIds, pendingState));
            return true;
        } catch (RuntimeException e) {
            Logger.logException("[CustomReplicationDao][updatePendingState] ", e);
            return false;
        }
    }
}
