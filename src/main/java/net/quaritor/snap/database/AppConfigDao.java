/*
 * Stores and reads per-device app configuration records, turning AppConfigInfo objects into Room
 * entities and back through GsonHelper. Most public methods are thin wrappers that convert int ids
 * to decimal strings and hand off to a private worker, and each database access asks
 * TenantDaoProvider for the device's Room DAO on that call. Reads never throw: failures are logged
 * and yield null, or an empty or partly filled collection. Most writes wrap failures in
 * DatabaseException, while mode changes and bulk deletes only log them. Single-field updates are
 * read-modify-write: the stored record is loaded, one value is changed, and the whole record is
 * written back through the replace path.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dialogs.AppMode;
import dialogs.AppState;
import app.database.entity.AppConfigurationEntity;
import exceptions.DatabaseException;
import preferences.AppSharedPreferences;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigRoomDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.utils.AppType;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

/**
 * App configuration rows hold the whole AppConfigInfo as JSON plus copied columns. The app-mode
 * column is authoritative: every read deserializes the JSON and then overwrites appMode from the
 * column. Inserts, replaces and single deletes also keep the UniversalAppConfigDao copy in step.
 */
public class AppConfigDao {

    /**
     * Supplies the Room DAO for a given device id; getAppDao's callers cast the result to
     * AppConfigRoomDao, so a provider returning another implementation fails with
     * ClassCastException, which each caller's catch block then logs or wraps.
     */
    private final TenantDaoProvider roomContractManager;
    /**
     * Serializes the whole AppConfigInfo into the entity's JSON column on writes and rebuilds it
     * from that column on every read.
     */
    private final GsonHelper gsonHelper;
    private final TaskPoolManager taskPoolManager;

    /**
     * Field-injected after construction by Guice, so the constructor must not use this or
     * universalAppConfigDao.
     */
    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Inject
    private UniversalAppConfigDao universalAppConfigDao;

    @Inject
    public AppConfigDao(TenantDaoProvider roomContractManager, GsonHelper gsonHelper, TaskPoolManager taskPoolManager) {
        this.roomContractManager = roomContractManager;
        this.gsonHelper = gsonHelper;
        this.taskPoolManager = taskPoolManager;
    }

    /**
     * Finds the row whose app-mode column holds the launcher mode; returns null both when no such
     * row exists and when the lookup fails, so null does not tell those two cases apart.
     */
    public AppConfigInfo getLauncherApp(String deviceId) {
        return fetchLauncherApp(deviceId);
    }

    /**
     * This method checks for presence of Snap app in DB using Snap app UAC ID
     */
    public boolean hasAppWithGuid(String deviceId, String appGuid) {
        // Any failure inside the lookup is logged and turned into null, so a row whose JSON cannot
        // be parsed reports false here just like a missing row.
        boolean flag;
        AppConfigInfo appConfigInfo = getAppDetailUsingAppGuid(deviceId, appGuid);
        if (appConfigInfo != null) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * This method checks for presence of Snap app in DB using Snap app UAC ID & Snap app version
     */
    public boolean hasAppWithGuidAndVersion(String deviceId, String appGuid, String appVersion) {
        // Same null-means-absent rule as hasAppWithGuid; the guid and the version must both match
        // one stored row for this to be true.
        return getAppDetailWithAppGuidAndAppVersion(deviceId, appGuid, appVersion) != null;
    }

    /**
     * This method saves an app detail (<code>AppConfigInfo</code>) into App Detail table
     */
    public boolean saveAppDetail(AppConfigInfo appConfigInfo, String deviceId) throws DatabaseException {
        // A null argument returns false without touching either store; a failed write never
        // returns false but surfaces as DatabaseException.
        if (appConfigInfo != null) {
            return insertAppDetail(deviceId, appConfigInfo);
        }
        return false;
    }

    /**
     * This method updates an app detail (<code>AppConfigInfo</code>) into App Detail table
     */
    public boolean updateAppDetail(AppConfigInfo appConfigInfoReceived, String deviceId) throws DatabaseException {
        // As with saveAppDetail, false only signals a null argument; the replace writes every
        // column from this object, so it must already hold all stored values, not just the changed
        // ones.
        if (appConfigInfoReceived != null) {
            return replaceAppDetail(deviceId, appConfigInfoReceived);
        }
        return false;
    }

    /**
     * This method updates an app detail (<code>AppConfigInfo</code>) into App Detail table using app id and environment id
     */
    public boolean updateAppDetailUsingAppIdEnvId(AppConfigInfo appConfigInfoReceived, String deviceId) throws DatabaseException {
        // Unlike updateAppDetail, this path keeps the stored app mode rather than the caller's and
        // leaves several columns untouched; see refreshAndUpdateAppDetail.
        if (appConfigInfoReceived != null) {
            return refreshAndUpdateAppDetail(deviceId, appConfigInfoReceived);
        }
        return false;
    }

    /**
     * Returns nothing and never throws: a missing row and a failed write both end silently, so
     * callers cannot confirm that the mode changed.
     */
    public void updateAppMode(String deviceId, String appId, String environmentId, String appMode) {
        setAppMode(deviceId, appId, environmentId, appMode);
    }

    /**
     * appState.toInt() runs before any try block, so a null appState throws NullPointerException
     * directly instead of DatabaseException; an int of 3 would be stored as the string "3".
     */
    public boolean updateAppState(int appId, String deviceId, AppState appState, String environmentId) throws DatabaseException {
        return setAppState(deviceId, Integer.toString(appId), environmentId, String.valueOf(appState.toInt()));
    }

    /**
     * The int app id becomes its decimal string, so 42 becomes "42", matching the string ids the
     * Room queries take; returns false when no row matches appId and environmentId.
     */
    public boolean updateAppStatus(int appId, String deviceId, String appStatus, String environmentId) throws DatabaseException {
        return setAppStatus(deviceId, Integer.toString(appId), environmentId, appStatus);
    }

    /**
     * This will delete all apps from the table
     */
    public void deleteAllAppsForDevice(String deviceId) {
        // Never throws; any failure is logged by deleteAllApps and the caller gets no signal.
        deleteAllApps(deviceId);
    }

    /**
     * Converts the int id to its decimal string before both copies are deleted; failures surface
     * as DatabaseException.
     */
    public boolean deleteAppDetailById(int appId, String deviceId, String environmentId) throws DatabaseException {
        return deleteAppDetail(deviceId, Integer.toString(appId), environmentId);
    }

    /**
     * This will delete the AppConfiguration List from the table
     */
    public void deleteAppDetailsForDevice(String deviceId, List<AppConfigurationEntity> appConfigEntities) {
        deleteAppDetails(deviceId, appConfigEntities);
    }

    /**
     * This method returns the list of apps(<code>AppConfigInfo</code>) from App Detail table
     */
    public List<AppConfigInfo> getAppDetailsList(final String deviceId) {
        // Returns a new list on each call, empty when the table has no rows or the read fails at
        // the start.
        return getAppDetails(deviceId);
    }

    /**
     * Method to return all the lockdown apps from the DB
     */
    public List<AppConfigInfo> getLockdownAppDetailsList(String deviceId) {
        // Rows come from the DAO's own lockdown query, not from the app-type comparison used by
        // getLockdownAppDetail and getAppDetailsWithoutLockdown.
        return getLockdownApps(deviceId);
    }

    public AppConfigInfo getAppDetailByGuid(String deviceId, String appGuid) {
        return getAppDetailUsingAppGuid(deviceId, appGuid);
    }

    public AppConfigInfo getAppDetailByGuidAndEnvGuid(String deviceId, String appGuid, String envGuid) {
        return getAppDetailWithAppGuidEnvGuid(deviceId, appGuid, envGuid);
    }

    /**
     * This method returns an app(<code>AppConfigInfo</code>) from App Detail table using appVersion
     */
    public AppConfigInfo getAppDetailByVersion(String deviceId, String appVersion) {
        // Looks up by version alone, with no app id or environment, so when several apps share a
        // version the DAO query decides which row comes back.
        AppConfigInfo appDetailResponse = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            AppConfigurationEntity appDetailEntity = dao.getAppByVersion(appVersion);
            if (appDetailEntity != null) {
                // If the JSON does not parse, or parses to null so the next line throws, the catch
                // below logs it and null is returned for that row.
                appDetailResponse = gsonHelper.fromJson(appDetailEntity.getJson(), AppConfigInfo.class);
                appDetailResponse.setAppMode(appDetailEntity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetail] exception occurred while getting app detail using appVersion", e);
        }
        return appDetailResponse;
    }

    /**
     * This method returns the apps(<code>AppConfigInfo</code>) from App Detail table, except the lockdown app, in a map keyed by app guid.
     */
    public Map<String, AppConfigInfo> getAppDetailsMap(String deviceId) {
        return getAppDetailsMapWithAppGuidKey(deviceId);
    }

    /**
     * Loads every row and filters in memory, comparing each row's app type id with the lockdown
     * type id before parsing its JSON.
     */
    public List<AppConfigInfo> getAppDetailsWithoutLockdown(String deviceId) {
        return getAppDetailsWithoutLockdownApp(deviceId);
    }

    public AppConfigInfo getAppDetailById(int appId, String deviceId, String environmentId) {
        return getAppDetail(deviceId, Integer.toString(appId), environmentId);
    }

    public AppConfigInfo getAppDetailByIdAndVersion(int appId, String deviceId, String environmentId, String appVersion) {
        return getAppDetailWithAppVersion(deviceId, Integer.toString(appId), environmentId, appVersion);
    }

    /**
     * Returns one row even if several carry the lockdown app type; which one is chosen is up to
     * the DAO query.
     */
    public AppConfigInfo getLockdownAppDetail(String deviceId) {
        return getLockdownAppInfo(deviceId);
    }

    /**
     * The Room row is written before the UniversalAppConfigDao copy. A copy failure still throws
     * DatabaseException although the row is already stored.
     */
    private boolean insertAppDetail(String deviceId, AppConfigInfo appConfigInfo) throws DatabaseException {
        try {
            // All ten columns come from the same object, and the serialized JSON also contains
            // that object's app mode, so on insert the mode column and the JSON agree.
            AppConfigurationEntity entity = new AppConfigurationEntity(appConfigInfo.getIdentifier(), // identifier
                    appConfigInfo.getAppId(), // app id
                    appConfigInfo.getEnvironmentId(), // environment id
                    appConfigInfo.getVersion(), // version
                    gsonHelper.toJson(appConfigInfo), // json
                    appConfigInfo.getStatus(), // status
                    appConfigInfo.getAppMode(), // app mode
                    appConfigInfo.getAppGuid(), // app guid
                    appConfigInfo.getEnvironmentGuid(), // environment guid
                    appConfigInfo.getAppTypeId()); // app type id
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            dao.insertApp(entity);
            universalAppConfigDao.saveUniversalAppDetail(appConfigInfo);
            return true;
        } catch (Exception exception) {
            Logger.logException("[AppConfigDao] [saveAppDetail] ", exception);
            // Every failure, including one from saveUniversalAppDetail, is logged and wrapped;
            // this method never returns false.
            throw new DatabaseException(exception);
        }
    }

    /**
     * Rebuilds the full entity from the object, so every column, app mode included, is overwritten
     * with the object's values; callers that change one field must first load the rest, as
     * setAppMode, setAppState and setAppStatus do. As in insertAppDetail, the Room write precedes
     * the universal copy, and a failure in either is logged and thrown as DatabaseException.
     */
    private boolean replaceAppDetail(String deviceId, AppConfigInfo appConfigInfo) throws DatabaseException {
        try {
            AppConfigurationEntity entity = new AppConfigurationEntity(appConfigInfo.getIdentifier(), // identifier
                    appConfigInfo.getAppId(), // app id
                    appConfigInfo.getEnvironmentId(), // environment id
                    appConfigInfo.getVersion(), // version
                    gsonHelper.toJson(appConfigInfo), // json
                    appConfigInfo.getStatus(), // status
                    appConfigInfo.getAppMode(), // app mode
                    appConfigInfo.getAppGuid(), // app guid
                    appConfigInfo.getEnvironmentGuid(), // environment guid
                    appConfigInfo.getAppTypeId()); // app type id
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            dao.updateApp(entity);
            universalAppConfigDao.updateUniversalAppDetail(appConfigInfo);
            return true;
        } catch (Exception exception) {
            Logger.logException("[AppConfigDao] [updateAppDetail] ", exception);
            throw new DatabaseException(exception);
        }
    }

    /**
     * Writes by app id and environment id instead of the whole entity. Before writing, the stored
     * mode is copied onto the incoming object, so the JSON keeps the mode already on disk while
     * the Room call passes no mode column at all. Example: stored mode is launcher, incoming mode
     * is something else; after the call both the JSON and the column still say launcher.
     */
    private boolean refreshAndUpdateAppDetail(String deviceId, AppConfigInfo appConfigInfo) throws DatabaseException {
        boolean status = false;
        try {
            // A lookup that throws only skips the mode copy; the write still goes ahead with the
            // caller's own mode inside the JSON.
            try {
                AppConfigInfo appConfigInfoAlreadyThere = getAppDetail(deviceId, appConfigInfo.getAppId(), appConfigInfo.getEnvironmentId());
                if (appConfigInfoAlreadyThere != null) {
                    // Mutates the caller's object, so after this method returns it carries the
                    // stored mode rather than the one passed in.
                    appConfigInfo.setAppMode(appConfigInfoAlreadyThere.getAppMode());
                }
            } catch (Exception exception) {
                Logger.logException("[AppConfigDao] [updateAppStatus] ", exception);
            }
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Only these six values are written; the app mode, app guid, environment guid and app
            // type id columns keep what they held before.
            dao.updateAppDetail(appConfigInfo.getAppId(), // app id
                    appConfigInfo.getEnvironmentId(), // environmentId
                    appConfigInfo.getIdentifier(), // identifier
                    appConfigInfo.getVersion(), // version
                    gsonHelper.toJson(appConfigInfo), // json
                    appConfigInfo.getStatus()); // status
            universalAppConfigDao.updateUniversalAppDetail(appConfigInfo);
            status = true;
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [updateAppDetailUsingAppIdEnvId] ", e);
            throw new DatabaseException(e);
        }
        return status;
    }

    /**
     * Errors from both the read and replaceAppDetail's DatabaseException are caught and logged
     * here, so nothing propagates.
     */
    private void setAppMode(String deviceId, String appId, String environmentId, String appMode) {
        try {
            AppConfigInfo appConfigInfo = getAppDetail(deviceId, appId, environmentId);
            if (appConfigInfo != null) {
                appConfigInfo.setAppMode(appMode);
                // Goes through the full replace, so both the mode column and the JSON are
                // rewritten, and the universal copy is updated as well.
                replaceAppDetail(deviceId, appConfigInfo);
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [updateAppMode] ", e);
        }
    }

    /**
     * Returns false only when no row matches; a failed replace is rewrapped, so the thrown
     * DatabaseException has replaceAppDetail's DatabaseException as its cause and the error is
     * logged twice.
     */
    private boolean setAppState(String deviceId, String appId, String environmentId, String appState) throws DatabaseException {
        boolean status = false;
        try {
            AppConfigInfo appConfigInfo = getAppDetail(deviceId, appId, environmentId);
            if (appConfigInfo != null) {
                appConfigInfo.setAppState(appState);
                replaceAppDetail(deviceId, appConfigInfo);
                status = true;
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [updateAppState] ", e);
            throw new DatabaseException(e);
        }

        return status;
    }

    /**
     * Same read-modify-write as setAppState but on the status field, which replaceAppDetail also
     * copies into the status column.
     */
    private boolean setAppStatus(String deviceId, String appId, String environmentId, String appStatus) throws DatabaseException {
        boolean status = false;
        try {
            AppConfigInfo appConfigInfo = getAppDetail(deviceId, appId, environmentId);
            if (appConfigInfo != null) {
                appConfigInfo.setStatus(appStatus);
                replaceAppDetail(deviceId, appConfigInfo);
                status = true;
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [updateAppStatus] ", e);
            throw new DatabaseException(e);
        }
        return status;
    }

    /**
     * Clears the whole device table, then the universal app records for this device id. Errors are
     * logged, not thrown.
     */
    private void deleteAllApps(String deviceId) {
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // If this throws, the universal records for the device are not removed, because the
            // next call is skipped.
            dao.deleteAllApps();
            universalAppConfigDao.deleteByDeviceId(deviceId);
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [deleteAllApps] ", e);
        }
    }

    /**
     * The universal app records are removed first, keyed by the device profile id as a string, and
     * the Room row second. If the Room delete fails, the universal app records are already gone and
     * DatabaseException is thrown.
     */
    private boolean deleteAppDetail(String deviceId, String appId, String environmentId) throws DatabaseException {
        boolean status;
        try {
            String deviceProfileId = String.valueOf(appSharedPreferences.getDeviceProfileId(deviceId));
            universalAppConfigDao.deleteByAppTenantEnv(appId, deviceProfileId, environmentId);
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            dao.deleteApp(appId, environmentId);
            // Reached even when no row matched, since neither delete call's result is checked.
            status = true;
        } catch (Exception exception) {
            Logger.logException("[AppConfigDao] [deleteAppDetail] ", exception);
            throw new DatabaseException(exception);
        }
        return status;
    }

    /**
     * Deletes only the given Room entities. Unlike deleteAppDetail, the universal app records are
     * left untouched, and errors are only logged.
     */
    private void deleteAppDetails(String deviceId, List<AppConfigurationEntity> appConfigEntities) {
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Entities are passed through exactly as given; which rows they match is decided by
            // the DAO's delete.
            dao.deleteApps(appConfigEntities);
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [deleteAppDetails] ", e);
        }
    }
    //#### private internal methods ####

    private AppConfigDaoProvider getAppDao(String deviceId) {
        // Returns the provider's DAO for this device; each caller casts it to AppConfigRoomDao
        // inside its own try block, so a cast failure is handled there.
        return roomContractManager.getAppConfigurationsDao(deviceId);
    }

    /**
     * Core lookup behind every read-modify-write path: it returns null for no match, for
     * unparsable JSON and for any DAO error, so callers treat all three as an absent row.
     */
    private AppConfigInfo getAppDetail(String deviceId, String appId, String environmentId) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            AppConfigurationEntity entity = dao.getApp(appId, environmentId);
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetail] ", e);
        }
        return appConfigInfo;
    }

    private AppConfigInfo getAppDetailWithAppVersion(String deviceId, String appId, String environmentId, String appVersion) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // All three keys must match; a row with the same app and environment but a different
            // version yields null.
            AppConfigurationEntity entity = dao.getAppWithVersion(appId, environmentId, appVersion);
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetail] exception occurred while getting app detail using appId, environmentId & appVersion", e);
        }
        return appConfigInfo;
    }

    private AppConfigInfo getAppDetailUsingAppGuid(String deviceId, String appGuid) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            AppConfigurationEntity entity = dao.getAppByGuid(appGuid);
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetailUsingAppGuid] exception occurred while getting app detail using appGuid ", e);
        }
        return appConfigInfo;
    }

    private AppConfigInfo getAppDetailWithAppGuidAndAppVersion(String deviceId, String appGuid, String appVersion) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            AppConfigurationEntity entity = dao.getAppByGuidAndVersion(appGuid, appVersion);
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetailWithAppGuidAndAppVersion] exception occurred while getting app detail using appId and appVersion ", e);
        }
        return appConfigInfo;
    }

    private AppConfigInfo getAppDetailWithAppGuidEnvGuid(String deviceId, String appGuid, String envGuid) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Matches on both the app guid and the environment guid, so the same app stored under
            // another environment is not returned.
            AppConfigurationEntity entity = dao.getAppByGuidAndEnvGuid(appGuid, envGuid);
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetailWithAppGuidEnvGuid] exception occurred while getting app detail using appGuid and envGuid ", e);
        }
        return appConfigInfo;
    }

    private List<AppConfigInfo> getAppDetailsWithoutLockdownApp(String deviceId) {
        // Created outside the try so that a failure on one row still returns the rows parsed
        // before it, in the order the DAO returned them.
        List<AppConfigInfo> appConfigInfoList = new ArrayList<>();
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            List<AppConfigurationEntity> entities = dao.getAllApps();
            if (entities != null && !entities.isEmpty()) {
                for (AppConfigurationEntity e : entities) {
                    // Rows of the lockdown type are skipped before parsing, so their JSON is never
                    // read and cannot cause a failure here.
                    if (AppType.LOCKDOWN_APP.getId() != e.getAppTypeId()) {
                        AppConfigInfo appConfigInfo = gsonHelper.fromJson(e.getJson(), AppConfigInfo.class);
                        appConfigInfo.setAppMode(e.getAppMode());
                        appConfigInfoList.add(appConfigInfo);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetailWithoutLockdownApp] Exception occurred while getting installed Snap apps without lockdown app", e);
        }
        return appConfigInfoList;
    }

    private List<AppConfigInfo> getAppDetails(String deviceId) {
        List<AppConfigInfo> appConfigInfoList = new ArrayList<>();
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Loads every row for the device, lockdown apps included, with no filtering.
            List<AppConfigurationEntity> entities = dao.getAllApps();
            if (entities != null && !entities.isEmpty()) {
                for (AppConfigurationEntity e : entities) {
                    AppConfigInfo appConfigInfo = gsonHelper.fromJson(e.getJson(), AppConfigInfo.class);
                    appConfigInfo.setAppMode(e.getAppMode());
                    appConfigInfoList.add(appConfigInfo);
                }
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetails] ", e);
        }
        return appConfigInfoList;
    }

    private Map<String, AppConfigInfo> getAppDetailsMapWithAppGuidKey(final String deviceId) {
        // ConcurrentHashMap rejects null keys and values, so a row whose JSON lacks an app guid
        // throws, ending the loop; the catch then returns only the entries added so far.
        Map<String, AppConfigInfo> appConfigInfoMap = new ConcurrentHashMap<>();
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            List<AppConfigurationEntity> entities = dao.getAllApps();
            if (entities != null && !entities.isEmpty()) {
                for (AppConfigurationEntity e : entities) {
                    if (!(AppType.LOCKDOWN_APP.getId() == e.getAppTypeId())) {
                        AppConfigInfo appConfigInfo = gsonHelper.fromJson(e.getJson(), AppConfigInfo.class);
                        appConfigInfo.setAppMode(e.getAppMode());
                        // A later row with the same guid replaces an earlier one, so the map can
                        // hold fewer entries than the table has non-lockdown rows.
                        appConfigInfoMap.put(appConfigInfo.getAppGuid(), appConfigInfo);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppDetailsMapWithAppGuidKey] Exception occurred while getting app config map", e);
        }
        return appConfigInfoMap;
    }

    private AppConfigInfo fetchLauncherApp(String deviceId) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Queries the mode column directly, so only the column value counts here, not the
            // appMode stored inside the JSON.
            AppConfigurationEntity entity = dao.getAppByAppMode(AppMode.LAUNCHER.getAppMode());
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getAppWithLauncherAppMode] ", e);
        }
        return appConfigInfo;
    }

    private AppConfigInfo getLockdownAppInfo(String deviceId) {
        AppConfigInfo appConfigInfo = null;
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Selects by app type id, the same value the without-lockdown reads use to exclude
            // rows.
            AppConfigurationEntity entity = dao.getAppByAppTypeId(AppType.LOCKDOWN_APP.getId());
            if (entity != null) {
                appConfigInfo = gsonHelper.fromJson(entity.getJson(), AppConfigInfo.class);
                appConfigInfo.setAppMode(entity.getAppMode());
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getMCLockdownAppInfo] exception occurred while getting app detail using appTypeId ", e);
        }
        return appConfigInfo;
    }

    private List<AppConfigInfo> getLockdownApps(String deviceId) {
        List<AppConfigInfo> appConfigInfoList = new ArrayList<>();
        try {
            AppConfigRoomDao dao = (AppConfigRoomDao) getAppDao(deviceId);
            // Uses the DAO's dedicated lockdown query, so whatever selection it applies decides
            // which rows appear in the list.
            List<AppConfigurationEntity> entities = dao.getLockdownApps();
            if (entities != null && !entities.isEmpty()) {
                for (AppConfigurationEntity e : entities) {
                    AppConfigInfo appConfigInfo = gsonHelper.fromJson(e.getJson(), AppConfigInfo.class);
                    appConfigInfo.setAppMode(e.getAppMode());
                    appConfigInfoList.add(appConfigInfo);
                }
            }
        } catch (Exception e) {
            Logger.logException("[AppConfigDao] [getMCLockdownApps] exception occurred while getting MC lockdown apps from DB", e);
        }
        return appConfigInfoList;
    }
}
