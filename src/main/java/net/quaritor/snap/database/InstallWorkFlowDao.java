/*
 * Stores per-app install workflow state as JSON documents in device-local storage. Each
 * AppInstallInfo is serialized with GsonHelper under document type "InstallationWorkFlow", with
 * its document id built by SnapUtils.joinWithDash from app id and environment id; the storage DAO
 * is fetched per hashed device id from TenantDaoProvider on every call. Public methods turn int
 * app ids into strings and delegate to private helpers. Writes and deletes log failures and
 * rethrow them as DatabaseException, while reads log failures and return an empty list or null.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.database.entity.DeviceLocalStorageEntity;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceDao;
import net.quaritor.snap.model.AppInstallInfo;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;
import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;

public class InstallWorkFlowDao {

    private final TenantDaoProvider roomContractManager;
    private final GsonHelper gsonHelper;

    @Inject
    public InstallWorkFlowDao(TenantDaoProvider roomContractManager, GsonHelper gsonHelper) {
        this.roomContractManager = roomContractManager;
        this.gsonHelper = gsonHelper;
    }

    /**
     * Returns true or throws and never returns false, so the boolean gives callers no extra
     * information.
     */
    private boolean deleteInstallInfo(String appId, String environmentId,
                                      String deviceIdHashed) throws DatabaseException {
        try {
            // The key must be built exactly as on write: app id as a decimal string, joined with
            // the environment id.
            String documentId = SnapUtils.joinWithDash(appId, environmentId);
            getInstallWorkFlowDao(deviceIdHashed).deleteByDocId(documentId);
            return true;
        } catch (Exception e) {
            Logger.logException("[InstallWorkFlowDao] [deleteAppInstallInfo] ", e);
            throw new DatabaseException(e);
        }
    }

    /**
     * Reads every document of type "InstallationWorkFlow"; a parse failure partway keeps the
     * entries read so far.
     */
    private List<AppInstallInfo> readAllAppInstallInfo(String deviceIdHashed) {
        List<AppInstallInfo> list = new ArrayList<>();

        try {
            List<DeviceLocalStorageEntity> entities = getInstallWorkFlowDao(deviceIdHashed)
                    .getByDocType("InstallationWorkFlow");

            if (entities != null && !entities.isEmpty()) {
                for (DeviceLocalStorageEntity entity : entities) {
                    AppInstallInfo appInstallInfo = gsonHelper.fromJson(entity.getJson(), AppInstallInfo.class);
                    list.add(appInstallInfo);
                }
            }

        } catch (Exception e) {
            Logger.logException("[InstallWorkFlowDao] [getAllAppInstallInfo] ", e);
        }

        return list;
    }

    /**
     * Returns null both when no document exists and when reading or parsing fails, so callers
     * cannot tell these apart.
     */
    private AppInstallInfo readAppInstallInfo(String appId, String environmentId,
                                              String deviceIdHashed) {
        try {
            String documentId = SnapUtils.joinWithDash(appId, environmentId);

            DeviceLocalStorageEntity entity = getInstallWorkFlowDao(deviceIdHashed)
                    .getByDocId(documentId);

            if (entity != null) {
                return gsonHelper.fromJson(entity.getJson(), AppInstallInfo.class);
            }
        } catch (Exception e) {
            Logger.logException("[InstallWorkFlowDao] [getAppInstallInfo] ", e);
        }

        return null;
    }

    /**
     * Resolved on every call, so each operation uses the storage that TenantDaoProvider returns
     * for that hashed device id.
     */
    private DeviceDao getInstallWorkFlowDao(String hashDeviceId) {
        return roomContractManager.getDeviceLocalStorageDao(hashDeviceId);
    }

    /**
     * Uses upsert, and on failure the DatabaseException carries AppDataErrorCode.IO_EXCEPTION,
     * unlike the other write paths.
     */
    private boolean writeAppInstallation(AppInstallInfo app,
                                         String deviceIdHashed) throws DatabaseException {
        try {
            String documentId = SnapUtils.joinWithDash(String.valueOf(app.getAppId()),
                    app.getEnvironmentId());

            DeviceLocalStorageEntity entity = new DeviceLocalStorageEntity(documentId,
                    "InstallationWorkFlow",
                    gsonHelper.toJson(app));

            getInstallWorkFlowDao(deviceIdHashed).upsert(entity);
            return true;
        } catch (Exception e) {
            Logger.logException("[InstallWorkFlowDao] [saveAppInstallation] ", e);
            throw new DatabaseException(e, AppDataErrorCode.IO_EXCEPTION);
        }

    }

    /**
     * Same document layout as writeAppInstallation, but written through the DAO's update rather
     * than upsert; a null app returns false with no write.
     */
    private boolean writeLocalData(AppInstallInfo app,
                                   String deviceIdHashed) throws DatabaseException {

        if (app != null) {
            try {
                String documentId = SnapUtils.joinWithDash(String.valueOf(app.getAppId()),
                        app.getEnvironmentId());

                DeviceLocalStorageEntity entity = new DeviceLocalStorageEntity(documentId,
                        "InstallationWorkFlow",
                        gsonHelper.toJson(app));

                getInstallWorkFlowDao(deviceIdHashed).update(entity);
                return true;
            } catch (Exception e) {
                Logger.logException("[InstallWorkFlowDao] [updateLocalData] ", e);
                throw new DatabaseException(e);
            }
        }
        return false;
    }

    public boolean deleteAppInstallInfo(int appId, String environmentId,
                                        String deviceIdHashed) throws DatabaseException {
        // String.valueOf keeps the int id in the same text form used when the document id was
        // written, e.g. 12 becomes "12".
        return deleteInstallInfo(String.valueOf(appId), environmentId, deviceIdHashed);
    }

    public List<AppInstallInfo> getAllAppInstallInfo(String deviceIdHashed) {
        return readAllAppInstallInfo(deviceIdHashed);
    }

    public AppInstallInfo getAppInstallInfo(int appId, String environmentId, String deviceIdHashed) {
        return readAppInstallInfo(String.valueOf(appId), environmentId, deviceIdHashed);
    }

    public boolean saveAppInstallation(AppInstallInfo appInstallModel,
                                       String deviceIdHashed) throws DatabaseException {
        // A null model returns false and leaves storage unchanged; any other model returns true or
        // throws.
        if (appInstallModel != null) {
            return writeAppInstallation(appInstallModel, deviceIdHashed);
        }
        return false;
    }

    public boolean updateAppInstallInfo(AppInstallInfo appInstallInfo,
                                        String deviceIdHashed) throws DatabaseException {
        if (appInstallInfo != null) {
            // Only the installation step is logged, not the whole serialized object.
            Logger.logInfo("[InstallWorkFlowDao][update] json:" + appInstallInfo.getInstallationStep());
            return writeLocalData(appInstallInfo, deviceIdHashed);
        }

        return false;
    }
}
