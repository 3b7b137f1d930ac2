/*
 * Builds the JSON sync payload for one replication batch and resolves asset files on disk.
 * buildSyncPayload copies app id, app version, environment id, force-accept flag and form id from
 * the meta's filter into a SyncPayload. It then attaches a RecordsData holding two maps, one of
 * app records and one of asset records, each loaded through the DAO. The same filter is combined
 * with the batch's parent doc ids for the app records and with its asset doc ids for the asset
 * records. The result is serialized with GsonHelper, and the parser keeps no state beyond its two
 * injected dependencies.
 */
package net.quaritor.snap.module.datasyncengine.parsers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

import payload.RecordsData;
import payload.SyncPayload;
import records.AppAssetRecord;
import records.AppRecordData;
import app.replication2.ReplicationBatch;
import app.replication2.ReplicationMeta;

/**
 * Parse and Generate payload of Custom Replication
 */
public class CustomReplicationRecordsParser {
    private final CustomReplicationDao replicationDao;
    private final GsonHelper gsonHelper;

    @Inject
    CustomReplicationRecordsParser(CustomReplicationDao replicationDao,
                                   GsonHelper gsonHelper
                                   ) {
        this.replicationDao = replicationDao;
        this.gsonHelper = gsonHelper;
    }

    /**
     * Keys each asset record by its asset id, so if the DAO returns two records with the same id,
     * the later one replaces the earlier.
     */
    private HashMap<String, AppAssetRecord> buildAssetRecordMap(ReplicationMeta replicationMeta, ReplicationBatch replicationBatch) {
        HashMap<String, AppAssetRecord> recordsAssetDataHashMap = new HashMap<>();

        List<AppAssetRecord> appAssetRecordList = replicationDao.getAppAssetRecords(replicationMeta.getFilter(),
                replicationBatch.getAssetDocs());

        for (AppAssetRecord appAssetRecordData : appAssetRecordList) {
            recordsAssetDataHashMap.put(appAssetRecordData.getAssetId(), appAssetRecordData);
            Logger.logDebug("[CustomReplicationRecordsParser][prepareAssetRecordsData] appAssetRecordData id: " + appAssetRecordData.getAssetId());
        }
        return recordsAssetDataHashMap;
    }

    /**
     * Runs two separate DAO queries with the same filter: app records from the batch's parent docs
     * first, then asset records from its asset docs.
     */
    private RecordsData buildRecordsData(ReplicationMeta replicationMeta, ReplicationBatch replicationBatch) {
        RecordsData data = new RecordsData();
        data.setAppRecords(buildAppRecordMap(replicationMeta, replicationBatch));
        data.setAssetRecords(buildAssetRecordMap(replicationMeta, replicationBatch));
        return data;
    }

    /**
     * Returns null when the DAO gives a null or empty path, so callers must check for null; the
     * File is built from the path without checking that it exists.
     */
    public File getAssetFile(ReplicationMeta replicationMeta, String assetId) {
        String filePath  =  replicationDao.getAssetPath(replicationMeta.getFilter(),assetId);
        if(filePath != null && !filePath.isEmpty()){
            return new File(filePath);
        }else {
            return null;
        }
    }

    /**
     * Keys each record by its record id, so a repeated id keeps only the last record in the list
     * returned by the DAO.
     */
    private HashMap<String, AppRecordData> buildAppRecordMap(ReplicationMeta replicationMeta, ReplicationBatch replicationBatch) {
        HashMap<String, AppRecordData> recordsAppDataHashMap = new HashMap<>();

        List<AppRecordData> appRecordDataList = replicationDao.getAppRecords(replicationMeta.getFilter(),
                replicationBatch.getParentDocs());

        for (AppRecordData appRecordData : appRecordDataList) {
            recordsAppDataHashMap.put(appRecordData.getRecordId(), appRecordData);
            Logger.logDebug("[CustomReplicationRecordsParser][prepareRecordsData] appRecordData id: " + appRecordData.getRecordId());
        }
        return recordsAppDataHashMap;
    }

    /**
     * Calls getFilter() once per field, so the meta must carry a non-null filter.
     */
    public String buildSyncPayload(ReplicationMeta replicationMeta, ReplicationBatch replicationBatch) {
        SyncPayload data = new SyncPayload();
        data.setAppId(replicationMeta.getFilter().getAppId());
        data.setAppVersion(replicationMeta.getFilter().getAppVersion());
        data.setEnvironmentId(replicationMeta.getFilter().getEnvironmentId());
        data.setForceAccept(replicationMeta.getFilter().isForceAccept());
        data.setFormId(replicationMeta.getFilter().getFormId());
        data.setRecordsData(buildRecordsData(replicationMeta, replicationBatch));
        return gsonHelper.toJson(data);
    }

}
