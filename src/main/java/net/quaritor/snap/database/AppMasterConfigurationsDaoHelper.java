/*
 * Wraps the per-device app master configuration DAO so callers can read, insert, update and delete
 * configuration rows keyed by app id and environment id. Each public operation first resolves the
 * DAO for the given hashed device id through the injected provider, then forwards a single call to
 * it. Every public operation except getAppMasterConfigurationsEntities catches any exception, logs
 * it and returns a neutral value: nothing, null, an empty list or false. As a result, callers
 * cannot tell a failure from an absent row. No state is kept beyond the provider, so the
 * operations need no particular call order.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import app.database.entity.AppMasterConfigurationEntity;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsDao;
import net.quaritor.snap.utils.Logger;

public class AppMasterConfigurationsDaoHelper {

    /**
     * Source of per-device DAOs. It is consulted again on every call rather than cached, so each
     * operation targets whatever database the provider maps to the given device hash at that
     * moment.
     */
    private final TenantDaoProvider roomContractManager;

    @Inject
    public AppMasterConfigurationsDaoHelper(TenantDaoProvider roomContractManager) {
        this.roomContractManager = roomContractManager;
    }

    private AppMasterConfigurationsDao getAppMasterConfigurationsDao(String deviceIdHashed) {
        // The provider's result is cast to the app-specific DAO type. A mismatch raises
        // ClassCastException, which the calling method's catch block logs, except in
        // getAppMasterConfigurationsEntities.
        return (AppMasterConfigurationsDao) roomContractManager.getAppMasterConfigurationsDao(deviceIdHashed);
    }

    public void deleteAppMasterConfigurations(String deviceIdHashed, String appId, String environmentId) {
        try {
            getAppMasterConfigurationsDao(deviceIdHashed).deleteByAppAndEnvironment(appId, environmentId);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [deleteAppMasterConfigurations] error while deleting app master configurations", e);
        }
    }

    /**
     * Unlike its siblings this has no try/catch, so any failure in resolving the DAO or running
     * the query propagates to the caller.
     */
    public List<AppMasterConfigurationEntity> getAppMasterConfigurationsEntities(String deviceIdHashed) {
        return getAppMasterConfigurationsDao(deviceIdHashed).getAll();
    }

    public AppMasterConfigurationEntity getAppMasterConfigurationsEntity(String deviceIdHashed, String appId, String environmentId) {
        try {
            return getAppMasterConfigurationsDao(deviceIdHashed).getByAppAndEnvironment(appId, environmentId);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [getAppMasterConfigurationsEntity] error while getting app master configuration", e);
        }
        // Reached only when the lookup threw. A missing row yields whatever the DAO returns for no
        // match.
        return null;
    }

    public List<AppMasterConfigurationEntity> getAppMasterConfigurationsPendingEntities(String deviceIdHashed, boolean groupChangeSyncPending) {
        try {
            return getAppMasterConfigurationsDao(deviceIdHashed).getByGroupChangeSyncPending(groupChangeSyncPending);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [getAppMasterConfigurationsPendingEntity] error while getting app master configuration pending entity", e);
        }
        // Collections.emptyList is immutable, so on this error path a caller that tries to add to
        // the result gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    public boolean isSyncPending(String deviceIdHashed, String appId, String environmentId) {
        try {
            return getAppMasterConfigurationsDao(deviceIdHashed).isGroupChangeSyncPending(appId, environmentId);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [isSyncPending] error while getting is sync pending", e);
        }
        // On error the caller gets the same answer as for a row with no pending group change.
        return false;
    }

    /**
     * Only the ids, name, status and active version with its forms are set on a fresh entity;
     * every other entity field keeps its default. How a clash with an existing row for the same
     * app and environment is resolved depends on the DAO's insert.
     */
    public void saveAppMasterConfigurations(String deviceIdHashed, String appId, String environmentId,
                                            String appName, String appStatus, String appActiveVersion,
                                            List<String> appActiveVersionFormList) {
        try {
            AppMasterConfigurationEntity appMasterConfigurationEntity = new AppMasterConfigurationEntity();
            appMasterConfigurationEntity.setAppId(appId);
            appMasterConfigurationEntity.setEnvironmentId(environmentId);
            appMasterConfigurationEntity.setAppName(appName);
            appMasterConfigurationEntity.setAppStatus(appStatus);
            appMasterConfigurationEntity.setAppActiveVersion(appActiveVersion);
            appMasterConfigurationEntity.setAppActiveVersionForms(appActiveVersionFormList);

            getAppMasterConfigurationsDao(deviceIdHashed).insert(appMasterConfigurationEntity);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [saveAppMasterConfigurations] error while saving app master configuration", e);
        }
    }

    /**
     * Sets the group-change sync flag and the new status together in one DAO call for the app and
     * environment pair.
     */
    public void saveAppSyncPendingAndStatus(String deviceIdHashed, String appId, String environmentId, String appStatus) {
        try {
            getAppMasterConfigurationsDao(deviceIdHashed).markGroupChangeSyncPending(appId, environmentId, appStatus);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [saveAppSyncPendingAndStatus] error while saving app pending sync and status", e);
        }
    }

    /**
     * Writes the last-known version and its form list, which are kept apart from the active
     * version that updateAppMasterConfigurations and saveAppMasterConfigurations write.
     */
    public void updateAppLastVersionAndForms(String deviceIdHashed, String appId, String environmentId,
                                             String appLastVersion, List<String> appLastVersionFormList) {
        try {
            getAppMasterConfigurationsDao(deviceIdHashed).updateAppVersions(appId, environmentId, appLastVersion, appLastVersionFormList);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [updateAppLastVersionAndForms] error while updating app last version and forms", e);
        }
    }

    /**
     * Changes name, status and active version in place on an existing row, whereas
     * saveAppMasterConfigurations builds and inserts a whole new entity.
     */
    public void updateAppMasterConfigurations(String deviceIdHashed, String appId, String environmentId,
                                              String appName, String appStatus, String appActiveVersion,
                                              List<String> appActiveVersionFormList) {
        try {
            getAppMasterConfigurationsDao(deviceIdHashed).updateAppDetails(appId, environmentId, appName, appStatus, appActiveVersion,
                    appActiveVersionFormList);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [updateAppMasterConfigurations] error while updating app master configuration", e);
        }
    }

    /**
     * The batch value is passed through unchanged; a failure is logged and swallowed like in the
     * other writers.
     */
    public void updateLastBatch(String deviceIdHashed, String appId, String environmentId, String lastbatch) {
        try {
            getAppMasterConfigurationsDao(deviceIdHashed).updateLastBatch(appId, environmentId, lastbatch);
        } catch (Exception e) {
            Logger.logException("[AppMasterConfigurationsDaoHelper] [updateLastBatch] error while updating last batch", e);
        }
    }
}
