/*
 * Saves and clears workflow views info for a device through the DAO that TenantDaoProvider returns
 * for that device id. Each public method catches any exception and only logs it, so callers get no
 * sign that the write failed.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import app.businessdata.WorkflowViewsInfo;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDaoBase;
import net.quaritor.snap.utils.Logger;
import app.room.entity.WorkflowViewsInfoEntity;
import db.tenant.TenantDaoProvider;

public class WorkflowViewsInfoDaoHelper {

    private final TenantDaoProvider roomContractManager;

    @Inject
    public WorkflowViewsInfoDaoHelper(TenantDaoProvider roomContractManager) {
        this.roomContractManager = roomContractManager;
    }

    public void deleteViewsInfo(String deviceId) {
        try {
            // The base DAO is cast to WorkflowViewsDao; a ClassCastException is caught and logged
            // like any DAO failure.
            WorkflowViewsDao viewsDao = (WorkflowViewsDao) getViewsDao(deviceId);
            viewsDao.deleteAll();

        } catch (Exception ex) {
            Logger.logException("[WorkflowViewsInfoDaoHelper][deleteViewsInfo] error while delete views info", ex);
        }
    }

    public void saveViewsInfo(String deviceId, WorkflowViewsInfo viewsInfo) {
        try {
            // A null viewsInfo throws here and is caught and logged, so nothing is inserted. The
            // arguments must keep the entity constructor's order: form id, app id, env id, views,
            // id.
            WorkflowViewsInfoEntity dbViewsInfo = new WorkflowViewsInfoEntity(
                    viewsInfo.getFormId(),
                    viewsInfo.getAppId(),
                    viewsInfo.getEnvId(),
                    viewsInfo.getViews(),
                    viewsInfo.getId());

            WorkflowViewsDao viewsDao = (WorkflowViewsDao) getViewsDao(deviceId);
            viewsDao.insert(dbViewsInfo);
        } catch (Exception ex) {
            Logger.logException("[WorkflowViewsInfoDaoHelper][saveViewsInfo] error while saving views info", ex);
        }
    }

    /**
     * The DAO is looked up on every call rather than stored, so each call uses whatever the
     * provider currently returns for that device.
     */
    private WorkflowViewsDaoBase getViewsDao(String deviceId) {
        return roomContractManager.getWorkflowViewsInfoDao(deviceId);
    }
}
