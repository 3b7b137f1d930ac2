/*
 * Stores and queries workflow permission records for a device, filtered by app, environment and
 * form. Each method gets the device's DAO from TenantDaoProvider, casts it to
 * WorkflowPermissionsDao and runs one query. Failures are logged and never thrown. List lookups
 * then return an empty list, single lookups return null, and writes do nothing.
 * savePermissionsInfo copies a WorkflowPermissionsInfo into an entity before inserting it.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.businessdata.WorkflowPermissionsInfo;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDaoBase;
import net.quaritor.snap.utils.Logger;
import app.room.entity.WorkflowPermissionsInfoEntity;
import db.tenant.TenantDaoProvider;

public class WorkflowPermissionsInfoDaoHelper {

    /**
     * Log prefix constant. The methods below build their own prefixes inline instead.
     */
    private static final String LOG_TAG = "[WorkflowPermissionsInfoDaoHelper] [getPermissionsInfo]";
    private final TenantDaoProvider roomContractManager;

    @Inject
    public WorkflowPermissionsInfoDaoHelper(TenantDaoProvider roomContractManager) {

        this.roomContractManager = roomContractManager;
    }

    /**
     * This delete takes the environment as a String, while the lookups below take it as an int
     * envId.
     */
    public void deletePermissionsInfoForApp(String deviceId, int appId, String environmentId) {
        try {
            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);
            permissionsDao.deleteByAppEnvironment(appId, environmentId);

        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper][deletePermissionInfoForApp] exception", ex);
        }
    }

    /**
     * Clears every permission row for the device. A failure is only logged.
     */
    public void deletePermissionsInfo(String deviceId) {
        try {
            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);
            permissionsDao.deleteAll();

        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper] [deletePermissionsInfo] error while delete permissions info", ex);

        }
    }

    /**
     * On success the DAO's list is returned as is. The empty list created above is returned only
     * when the lookup or query throws.
     */
    public List<WorkflowPermissionsInfoEntity> getPermissionsInfo(String deviceId) {
        List<WorkflowPermissionsInfoEntity> permissionsInfo = new ArrayList<>();
        try {
            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);

            return permissionsDao.getAll();

        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper] [getPermissionsInfo] error while getting permissions info", ex);
        }

        return permissionsInfo;
    }

    /**
     * Returns the DAO's single match for the app and environment, or null when the query throws.
     */
    public WorkflowPermissionsInfoEntity getPermissionsInfoForApp(String deviceId, int appId, int envId) {
        try {
            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);

            return permissionsDao.findByAppEnvironment(appId, envId);
        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper] [getPermissionsInfo] error while get permissions info", ex);
        }

        return null;
    }

    /**
     * Narrows the match to one form within the app and environment. It returns null when the query
     * throws.
     */
    public WorkflowPermissionsInfoEntity getPermissionsInfoForForm(String deviceId, int appId, int envId, String formId) {
        try {
            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);
            return permissionsDao.findByAppEnvironmentForm(appId, envId, formId);
        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper] [getPermissionsInfo] error while get permissions info", ex);
        }

        return null;
    }

    /**
     * Like getPermissionsInfo but filtered by app and environment. It returns an empty list only
     * on failure.
     */
    public List<WorkflowPermissionsInfoEntity> getPermissionsInfoList(String deviceId, int appId, int envId) {
        List<WorkflowPermissionsInfoEntity> permissionsInfo = new ArrayList<>();
        try {
            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);
            return permissionsDao.findAllByAppEnvironment(appId, envId);
        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper] [getPermissionsInfo] error while get permissions infos", ex);
        }

        return permissionsInfo;
    }

    /**
     * A null permissionsInfo throws inside the try block, so it is logged and nothing is inserted.
     */
    public void savePermissionsInfo(String deviceId, WorkflowPermissionsInfo permissionsInfo) {
        try {
            // The entity constructor takes formId, appId, envId, permissions and then id, which
            // puts id last.
            WorkflowPermissionsInfoEntity dbPermissionsInfo = new WorkflowPermissionsInfoEntity(
                    permissionsInfo.getFormId(),
                    permissionsInfo.getAppId(),
                    permissionsInfo.getEnvId(),
                    permissionsInfo.getPermissions(),
                    permissionsInfo.getId());

            WorkflowPermissionsDao permissionsDao = (WorkflowPermissionsDao) getPermissionsDao(deviceId);
            permissionsDao.insert(dbPermissionsInfo);

        } catch (Exception ex) {
            Logger.logException("[WorkflowPermissionsInfoDaoHelper] [savePermissionsInfo] error while saving permissions info", ex);
        }
    }

    /**
     * Each call looks the DAO up fresh and returns the base type, which callers cast.
     */
    private WorkflowPermissionsDaoBase getPermissionsDao(String deviceId) {
        return roomContractManager.getWorkflowPermissionsInfoDao(deviceId);
    }
}
