package app.records;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.AppAssetDao;
import app.datasource.provider.DaoProvider;
import database.BaseDao;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

/**
 * Deletes app records, asset records and asset files for one device. Every method except
 * deleteAppRecord logs exceptions instead of throwing them.
 */
public class RecordDeleteHelper implements RecordContract
{
    private final StorageHelper storageHelper;
    private final Context context;

    @Inject
    public RecordDeleteHelper(final Context context, final StorageHelper storageHelper)
    {
        this.context = context;
        this.storageHelper = storageHelper;
    }

    /**
     * Deletes the app records, asset records and its assets using the provided list of doc/document IDs (recordID)
     * @param appId           - App ID
     * @param envId           - Environment id
     * @param deviceId        - Device ID
     * @param docIdList       - Document IDs (recordId) list which need to be deleted
     */
    public void deleteAppAndAssetRecordsUsingRecordIdList(String appId, String envId, String deviceId, List<String> docIdList)
    {
        // This is computed outside the try, so a failure here reaches the caller. A null docIdList
        // fails inside the try and is only logged.
        String tableName = DaoProvider.getCombinedAppId(appId, envId);
        try
        {
            // An empty list skips every query and delete.
            if (!docIdList.isEmpty())
            {
                //Removes asset records and its assets
                List<String> assetPathList = DaoProvider.getAppAssetDao(context, deviceId).getAssetPathsOfRecordIds(tableName, docIdList);
                // Files are removed before any rows. If a file delete throws, no rows are deleted
                // and the error is only logged.
                for (String assetPath : assetPathList)
                {
                    storageHelper.deleteFilePath(assetPath);
                }
                // This runs only if every file delete above returned without throwing.
                DaoProvider.getBaseDao(context, deviceId).deleteRecordsByIds(tableName, docIdList);
            }
        }
        catch (Exception ex)
        {
            Logger.logError("[DeleteRecordDaoHelper][deleteAppAndAssetRecordsUsingRecordIdList] Error in deleting app and asset record data" + ex);
        }
    }

    public void deleteAppAndAssetRecords(String appId, String envId, String deviceId, List<String> docIdList)
    {
        deleteAppAndAssetRecordsUsingRecordIdList(appId, envId, deviceId, docIdList);
    }

    /**
     * Delete assetrecords and its assets using parentRecordId(doc/document id)
     * @param appId     - App ID
     * @param envId     - Environment ID
     * @param parentRecordId        - This is doc/document id
     * @param deviceId        - Device ID
     */
    public void deleteAssetRecordUsingParentRecordId(String appId, String envId, String parentRecordId, String deviceId)
    {
        try
        {
            String tableName = DaoProvider.getCombinedAppId(appId, envId);
            //If there are asset records and assets
            AppAssetDao appAssetDao = DaoProvider.getAppAssetDao(context, deviceId);
            // The paths come from the asset rows, so they must be read before
            // deleteByParentRecordId removes those rows.
            List<String> assetPathList = appAssetDao.getAssetPathsOfParent(tableName, parentRecordId);
            for (String assetPath : assetPathList)
            {
                storageHelper.deleteFilePath(assetPath);
            }
            appAssetDao.deleteByParentRecordId(tableName, parentRecordId);
        }
        catch (Exception ex)
        {
            Logger.logError("[DeleteRecordDaoHelper][deleteAssetRecordUsingParentRecordId] Error in deleting app assetrecord using parent record id" + ex);
        }
    }

    /**
     * * App record alone will be deleted when calling this <br>
     * Delete only app record using provided recordId (doc/document ID)
     * @param appId         - App ID
     * @param envId         - Environment ID
     * @param recordId      - Document ID (doc id / recordId)
     * @param deviceId      - Device ID
     */
    public void deleteOnlyAppRecord(String appId, String envId, String recordId, String deviceId)
    {
        try
        {
            String tableName = DaoProvider.getCombinedAppId(appId, envId);
            // Asset rows and asset files for this record are left in place.
            DaoProvider.getBaseDao(context, deviceId).deleteRecordById(tableName, recordId);
        }
        catch (Exception ex)
        {
            Logger.logError("[DeleteRecordDaoHelper][deleteOnlyAppRecord] Error in deleting only app record data" + ex);
        }
    }

    public void deleteAppRecordQuietly(String appId, String envId, String recordId, String deviceId)
    {
        deleteOnlyAppRecord(appId, envId, recordId, deviceId);
    }

    /**
     * Deletes app record, asset record and it's assets based on provided recordId (doc/document ID) <br>
     * First delete the app asset records and its assets and then app records
     * @param appId         - App ID
     * @param envId         - Environment ID
     * @param recordId      - Document ID (doc id or recordId)
     * @param deviceId      - Device ID
     */
    public void deleteRecord(String appId, String envId, String recordId, String deviceId)
    {
        try
        {
            String tableName = DaoProvider.getCombinedAppId(appId, envId);
            //If there are asset records and assets
            deleteAssetRecordUsingParentRecordId(appId, envId, recordId, deviceId);
            DaoProvider.getBaseDao(context, deviceId).deleteRecordById(tableName, recordId);
        }
        catch (Exception ex)
        {
            Logger.logError("[DeleteRecordDaoHelper][deleteRecord] Error in deleting app record data" + ex);
        }
    }

    /**
     * Deletes only the app record with the provided docId; errors are passed on to the caller
     * @param appId     - App ID
     * @param envId     - Environment ID
     * @param docId     - Document ID
     * @param deviceId  - Device ID
     */
    public void deleteAppRecord(String appId, String envId, String docId, String deviceId)
    {
        // There is no try here, so DAO exceptions reach the caller as the doc comment states.
        String tableName = DaoProvider.getCombinedAppId(appId, envId);
        DaoProvider.getBaseDao(context, deviceId).deleteRecordById(tableName, docId);
    }

    /**
     * Deletes the app records returned for the given app version, along with their asset files
     */
    public void deleteRecordsByAppVersion(String deviceId, String appId, String envId, String appLastVersion)
    {
        // The lookup runs outside the try, so errors here reach the caller.
        String tableName = DaoProvider.getCombinedAppId(appId, envId);

        BaseDao baseDao = DaoProvider.getBaseDao(context, deviceId);
        // Keys are record ids and values are that record's asset path, which may be null or empty.
        // A null or empty map deletes nothing.
        Map<String,String> deleteRecordMap = baseDao.getRecordAssetPathsByAppVersion(tableName, appLastVersion);

        try
        {
            if (deleteRecordMap != null && !deleteRecordMap.isEmpty())
            {
                List<String> deleteRecordIdList = new ArrayList<>(deleteRecordMap.size());
                for(Map.Entry<String, String> entry : deleteRecordMap.entrySet())
                {
                    String recordId = entry.getKey();
                    String assetPath = entry.getValue();
                    // A record with no asset path only has its row deleted.
                    if (assetPath != null && !assetPath.isEmpty())
                    {
                        //Delete the asset path from the app
                        storageHelper.deleteFilePath(assetPath);
                    }
                    deleteRecordIdList.add(recordId);
                }
                // This is one batch delete after all files. A throwing file delete skips it
                // entirely.
                baseDao.deleteRecordsByIds(tableName, deleteRecordIdList);
            }
        }
        catch (Exception ex)
        {
            Logger.logError("[DeleteRecordDaoHelper][deleteRecordsUsingAppVersion] Error in deleting app and asset record data" + ex);
        }
    }
}
