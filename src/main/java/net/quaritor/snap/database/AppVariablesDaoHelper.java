/*
 * Stores one JSON document of app variables per device hash, app id and environment id, and reads,
 * writes and deletes it through the per-device variables DAO. Each public method delegates to a
 * private counterpart that resolves the DAO and performs one call. On any exception that
 * counterpart logs it and rethrows it wrapped in DatabaseException, so errors reach the caller
 * instead of being turned into defaults.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import app.database.entity.AppVariablesEntity;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppVariablesDao;
import net.quaritor.snap.utils.Logger;
import exceptions.DatabaseException;

public class AppVariablesDaoHelper {

    private final TenantDaoProvider roomContractManager;

    @Inject
    public AppVariablesDaoHelper(TenantDaoProvider roomContractManager) {
        this.roomContractManager = roomContractManager;
    }

    private void deleteAppVariablesFromDb(String deviceIdHashed, String appId, String environmentId) throws DatabaseException {
        try {
            getAppVariablesDao(deviceIdHashed).deleteAppVariables(appId, environmentId);
        } catch (Exception e) {
            Logger.logException("[AppVariablesDaoHelper] [delete] ", e);
            throw new DatabaseException(e);
        }
    }

    private String readAppVariables(String deviceIdHashed, String appId, String environmentId) throws DatabaseException {

        String json;

        try {
            json = getAppVariablesDao(deviceIdHashed).getAppVariablesJson(appId, environmentId);
        } catch (Exception e) {
            Logger.logException("[AppVariablesDaoHelper] [get] ", e);
            throw new DatabaseException(e);
        }

        // A missing row reads as the empty JSON object "{}" rather than null, so callers always
        // receive parseable JSON text when no exception is thrown.
        return json != null ? json : "{}";
    }

    private AppVariablesDao getAppVariablesDao(String deviceIdHashed) {
        return (AppVariablesDao) roomContractManager.getAppVariablesDao(deviceIdHashed);
    }

    /**
     * Returns true whenever it returns at all; failure surfaces only as the thrown
     * DatabaseException.
     */
    private boolean writeAppVariables(String deviceIdHashed, String appId, String environmentId, String json) throws DatabaseException {
        try {
            // Whether this replaces an existing document for the same app and environment depends
            // on the DAO's insert conflict handling.
            AppVariablesEntity appVariablesEntity = new AppVariablesEntity(appId, environmentId, json);
            getAppVariablesDao(deviceIdHashed).insertAppVariables(appVariablesEntity);
            return true;
        } catch (Exception e) {
            Logger.logException("[AppVariablesDaoHelper] [save] ", e);
            throw new DatabaseException(e);
        }
    }

    public void deleteAppVariables(String deviceIdHashed, String appId, String environmentId) throws DatabaseException {
        deleteAppVariablesFromDb(deviceIdHashed, appId, environmentId);
    }

    public String getAppVariables(String deviceIdHashed, String appId, String environmentId) throws DatabaseException {
        return readAppVariables(deviceIdHashed, appId, environmentId);
    }

    public boolean saveAppVariables(String deviceIdHashed, String appId, String environmentId, String json) throws DatabaseException {
        return writeAppVariables(deviceIdHashed, appId, environmentId, json);
    }
}
