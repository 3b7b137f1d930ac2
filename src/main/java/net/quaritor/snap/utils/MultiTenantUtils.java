/*
 * Removes everything stored for one enrolled device and reads per-device details for the UI: app
 * and environment names, logos, the sorted list of device logins, and a check for a user name
 * already saved on any device. All data is keyed by device id, and the tenant id is looked up from
 * it through the device id store for tenant-scoped directories and background work.
 * deleteTenantData takes one of two paths. For a multi-app device it hands each non-lockdown app
 * to the delete handler; otherwise it clears directories, databases, preferences, cached ids and
 * logs itself and schedules topic cleanup. Both paths then drop the device id and its global
 * settings, and the read methods catch their own exceptions and fall back to defaults such as an
 * empty string or a bundled icon.
 */
package net.quaritor.snap.utils;

import settings.DeviceRecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import sqlite.SqLiteContractManager;
import app.handlers.DeleteAppHandler;
import login.DeviceLogin;
import messaging.MessengerUtils;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.RoomDatabaseProvider;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.utils.DeleteXSightTopicsDataWorkRequest;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.LoginActivity;
import preferences.AppSharedPreferences;
import app.records.AppAssetStore;
import app.records.AppDataContract;
import app.records.AppStore;
import app.records.AssetStore;

/**
 * Receives every store it touches by injection, so one call can tear down a device across files,
 * databases, preferences and scheduled work.
 */
public class MultiTenantUtils
{
    private final ReplicationManager replicationManager;
    private final StorageHelper storageHelper;
    /**
     * Holds the set of stored device ids and their tenant ids, plus the stored active device and
     * tenant ids that deleteTenantData compares against.
     */
    private final DeviceIdStore       appConfig;
    private final Context context;
    private final GlobalSettingsManager globalSettingsManager;
    private final AppConfigDao appConfigDao;
    private final UiHelper uiHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final RoomDatabaseProvider roomDatabaseHelper;
    private final SqLiteContractManager                     sqLiteContractManager;
    private final MessengerUtils messengerUtils;
    private final DeleteAppHandler                          deleteHandler;
    private final LoggingStorageUtils                       loggingStorageUtils;


    @Inject
    public MultiTenantUtils(ReplicationManager replicationManager, StorageHelper storageHelper,
                            DeviceIdStore appConfig, Context context,
                            GlobalSettingsManager globalSettingsManager, AppConfigDao appConfigDao, UiHelper uiHelper,
                            AppSharedPreferences appSharedPreferences,
                            RoomDatabaseProvider roomDatabaseHelper,
                            SqLiteContractManager sqLiteContractManager, MessengerUtils messengerUtils,
                            DeleteAppHandler deleteHandler, LoggingStorageUtils loggingStorageUtils)
    {
        this.replicationManager = replicationManager;
        this.storageHelper = storageHelper;
        this.appConfig = appConfig;
        this.context = context;
        this.globalSettingsManager = globalSettingsManager;
        this.appConfigDao = appConfigDao;
        this.uiHelper = uiHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.roomDatabaseHelper = roomDatabaseHelper;
        this.sqLiteContractManager = sqLiteContractManager;
        this.messengerUtils = messengerUtils;
        this.deleteHandler = deleteHandler;
        this.loggingStorageUtils = loggingStorageUtils;
    }

    /**
     * Queues a background work request in the named group, using the parallel group type, with the
     * tenant id as its only input. Topic data is therefore deleted asynchronously, and
     * deleteTenantData does not wait for it.
     */
    private void scheduleXSightTopicsDeletion(int tenantId)
    {
        WorkRequestData workRequestData = new WorkRequestData();
        workRequestData.put(Keys.Companion.getTenantId(), tenantId);
        TaskGroupRegistry.INSTANCE.submitToGroup(DeleteXSightTopicsDataWorkRequest.class,
                "DELETE_XSIGHT_TOPICS_TASK_GROUP", workRequestData, ParallelWorkRequestGroup.class);
    }

    /**
     * Both stores come from the same contract manager for the device. deleteTenantData casts them
     * to the concrete types that expose deleteDeviceData, so a store of another type throws
     * ClassCastException, which its catch block logs.
     */
    private AssetStore getFirstDataStore(String deviceId)
    {
        return this.sqLiteContractManager.getAssetStore(deviceId);
    }

    private AppStore getSecondDataStore(String deviceId)
    {
        return this.sqLiteContractManager.getAppStore(deviceId);
    }

    /**
     * Any exception stops the remaining steps and is only logged, so steps already run stay done.
     * The finally block sets the global onboarding flag to true whether or not deletion finished.
     */
    public void deleteTenantData(String deviceId)
    {

        // A null id is only logged. Execution carries on into the try block, where any exception
        // from the lookups below is caught and logged.
        if (deviceId == null)
        {
            Logger.logError("[MultiTenantUtils][deleteTenantData] deviceId is null");
        }
        try
        {
            // Read before anything is deleted, because the tenant-scoped directories, the
            // active-tenant check and the topic cleanup below all need it.
            int tenantId = appConfig.getTenantId(deviceId);
            // The same list drives shortcut removal for every app and, on the multi-app path, the
            // per-app deletion.
            List<AppConfigInfo> appConfigInfoList = appConfigDao.getAppDetailsList(deviceId);

            for (AppConfigInfo appConfigInfo : appConfigInfoList)
            {
                // App ids are stored as strings. parseInt throws NumberFormatException for a
                // non-numeric id, which ends the whole deletion in the catch block.
                uiHelper.removeShortcut(deviceId, Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId());
            }

            // Replication is stopped and the download directory removed on both paths, before any
            // per-app or per-device data is deleted.
            replicationManager.stopAllReplications(deviceId);

            storageHelper.deleteDownloadDirectory(deviceId);

            //for building multi app
            if(appSharedPreferences.isMultiAppBuild(deviceId) && appSharedPreferences.isMultiAppEnabled(deviceId))
            {

                // Except the Lockdown app, all apps are deleted through DeleteAppHandler.
                for (AppConfigInfo appConfigInfo : appConfigInfoList)
                {
                    // Apps whose type equals the lockdown id are not passed to the delete handler,
                    // and no other step on this path in this method removes them.
                    if(appConfigInfo.getAppType() != AppType.LOCKDOWN_APP.getId())
                    {
                        // Each app is deleted with the device id from its own config row rather
                        // than the deviceId argument.
                        deleteHandler.deleteApp( Integer.parseInt(appConfigInfo.getAppId()),
                                appConfigInfo.getEnvironmentId(), appConfigInfo.getAppVersion(),appConfigInfo.getDeviceId());
                    }
                }

            } else {

                //clear Apps and Images directories of this device
                storageHelper.deleteAppsDirectory(deviceId);

                // The tenant and cache directories are located by both the tenant id and the
                // device id.
                storageHelper.deleteTenantDirectory(tenantId, deviceId);

                storageHelper.deleteCacheDirectory(tenantId, deviceId);

                // clear shared preferences
                storageHelper.deletePreferences(deviceId);

                // Asks other components to clear their download progress map for this device. The
                // receiver matches on this exact message string.
                messengerUtils.sendMessage("CLEAR_APP_DOWNLOAD_PROGRESS_BAR_HASH_MAP", deviceId);

                // Deletes the device's rows from the global database. The whole per-device
                // database is deleted a few steps later.
                roomDatabaseHelper.getGlobalDatabase().getDeviceDataDao().deleteByDeviceId(deviceId);

                ((AppAssetStore) getFirstDataStore(deviceId)).deleteDeviceData(deviceId);
                ((AppDataContract) getSecondDataStore(deviceId)).deleteDeviceData(deviceId);

        // The per-device database is deleted only after the device's rows in the global tables and
        // both contract stores are gone.
        roomDatabaseHelper.deleteDeviceDatabase(deviceId);

                // Clearing the preferences before deleting the file also empties a
                // SharedPreferences instance Android has already loaded in memory, which deleting
                // the file alone would leave populated.
                PreferenceUtils.getDevicePreferences(context, deviceId).edit().clear().apply();
                PreferenceUtils.deleteDevicePreferences(context, deviceId);

                // The active device and tenant keys are removed only when they point at the device
                // being deleted, so deleting another device keeps the current selection.
                if (appConfig.getStoredDeviceId().equals(deviceId))
                {
                    // commit() saves the preference synchronously
                    PreferenceUtils.getGlobalPreferences(context).edit().remove("activeDeviceId").commit();

                }

                if (appConfig.getStoredTenantId() == tenantId)
                {
                    // commit() saves the preference synchronously
                    PreferenceUtils.getGlobalPreferences(context).edit().remove("activeTenantId").commit();

                }
                // Clears this device's cached id state. The device id itself is removed after the
                // branch, on both paths.
                appConfig.clearDeviceIdCache(deviceId);
                appConfig.removeDeviceIdFlag(deviceId);

                // clear XSight topics of this tenant
                scheduleXSightTopicsDeletion(tenantId);

                loggingStorageUtils.deleteDeviceLogs(deviceId);
            }
            // Runs on both paths. The device leaves the stored id set that getTenantList and
            // isUserNameExisting iterate, and its deleted-alert flag and settings are then reset.
            appConfig.removeDeviceId(deviceId);
            globalSettingsManager.setDeviceDeletedAlert(deviceId, false);
            globalSettingsManager.clearDeviceSettings(deviceId);
        }
        catch (Exception e)
        {
            Logger.logException("[MultiTenantUtils][deleteTenantData]", e);
        }
        finally
        {
            // Sits in finally, so the onboarding flag is written even when an earlier step threw.
            PreferenceUtils.putBoolean(PreferenceUtils.getGlobalPreferences(context), "deviceOnboarding", true);
        }
    }


    /**
     * Starts from the bundled app icon and replaces it only when the logo file decodes. decodeFile
     * returns null for a missing or unreadable file, and a thrown lookup exception also leaves the
     * bundled icon.
     */
    public Bitmap getAppLogo(int appId, String environmentId, String deviceId)
    {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
        try
        {
            AppConfigInfo appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
            String pathToLogoImage = storageHelper.getLogoPath(deviceId, appId, environmentId);
            Bitmap logo = BitmapFactory.decodeFile(pathToLogoImage);
            if (logo != null)
            {
                bitmap = logo;
            }
        }
        catch (Exception e)
        {
            Logger.logException("[MultiTenantUtils][getAppLogo]", e);
        }
        return bitmap;
    }

    /**
     * Any exception from the lookup or the getter, such as a null row, leaves the empty string as
     * the result.
     */
    public String getAppName(int appId, String environmentId, String deviceId)
    {
        String appName = "";
        try
        {
            appName = appConfigDao.getAppDetailById(appId, deviceId, environmentId).getAppName();
        }
        catch (Exception e)
        {
            Logger.logException("[MultiTenantUtils][getAppName]", e);
        }
        return appName;
    }

    /**
     * Falls back to an empty string on any exception, the same way getAppName does.
     */
    public String getEnvironmentName(int appId, String environmentId, String deviceId)
    {
        String environmentName = "";
        try
        {
            environmentName = appConfigDao.getAppDetailById(appId, deviceId, environmentId).getEnvironmentName();
        }
        catch (Exception e)
        {
            Logger.logException("[MultiTenantUtils][getEnvironmentName]", e);
        }
        return environmentName;
    }

    /**
     * Uses the first entry that listFiles returns from the device's tenant icon directory, whose
     * order is not defined. If the directory is missing or empty, the bundled default stays. If
     * the first file does not decode, decodeFile returns null and null is returned.
     */
    public Bitmap getTenantLogo(String deviceId)
    {
        Bitmap tenantLogo = null;
        tenantLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_tenant_icon);
        try
        {
            String pathToTenantImage = new StorageHelper(context).getTenantIconDirectory(deviceId);

            File tenantIconDir = new File(pathToTenantImage);

            if (tenantIconDir.exists())
            {
                File[] files = tenantIconDir.listFiles();
                if (files.length > 0)
                {
                    File tenantIcon = files[0];
                    tenantLogo = BitmapFactory.decodeFile(tenantIcon.getAbsolutePath());
                }
            }

        }
        catch (Exception e)
        {
            Logger.logException("[MultiTenantUtils][getTenantLogo]", e);
        }
        return tenantLogo;
    }

    /**
     * The loop variable holds device ids, each checked for its saved user name. The comparison
     * ignores case, so a saved "Alice" matches an entered "alice". A null entered name always
     * yields false.
     */
    public boolean isUserNameExisting(String enteredUserName)
    {
        Set<String> tenantList = appConfig.getStoredDeviceIds();
        for (String tenantId : tenantList)
        {
            String savedUsername = appSharedPreferences.getUserName(tenantId);

            if (savedUsername != null && enteredUserName != null && savedUsername.equalsIgnoreCase(enteredUserName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one entry per stored device id, holding the tenant name (empty when there is no
     * device record), the tenant id, the first icon path if any, and the login status. The list is
     * then sorted.
     */
    public List<DeviceLogin> getTenantList()
    {
        List<DeviceLogin> tenantlist = new ArrayList<DeviceLogin>();
        Set<String> deviceList = appConfig.getStoredDeviceIds();
        for (String deviceId : deviceList)
        {
            DeviceLogin deviceLogin = new DeviceLogin();
            DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
            if (deviceRecord == null)
            {
                deviceLogin.setTenantName("");
            }
            else
            {
                deviceLogin.setTenantName(deviceRecord.getTenantName());
            }
            deviceLogin.setTenantId(appConfig.getTenantId(deviceId));
            deviceLogin.setDeviceId(deviceId);

            String pathToTenantImage = storageHelper.getTenantIconDirectory(deviceId);
            File tenantIconDir = new File(pathToTenantImage);

            if (tenantIconDir.exists())
            {
                File[] files = tenantIconDir.listFiles();
                if (files.length > 0)
                {
                    File tenantIcon = files[0];
                    deviceLogin.setTenantIconPath(tenantIcon.getAbsolutePath());
                }
            }
            deviceLogin.setLoginStatus(appSharedPreferences.getLoginStatus(deviceId));
            tenantlist.add(deviceLogin);
        }

        Collections.sort(tenantlist, new Comparator<DeviceLogin>()
        {
            @Override
            public int compare(DeviceLogin lhs, DeviceLogin rhs)
            {
                // The order the tenant manager saved (TenantListAdapter.saveOrder), then the tenant id.
                int byPosition = appSharedPreferences.getContainerIndex(lhs.getDeviceId()) - appSharedPreferences.getContainerIndex(rhs.getDeviceId());
                // Example: two devices with container index 2 and tenant ids 7 and 4 give
                // byPosition 0, then 7 - 4 = 3, so the tenant 4 entry sorts first.
                return byPosition != 0 ? byPosition : lhs.getTenantId() - rhs.getTenantId();
            }
        });
        return tenantlist;
    }

    /**
     * Sets the login-required flag before LoginActivity starts. NEW_TASK lets the application
     * context start an activity, and CLEAR_TASK removes the activities already in that task, so
     * Back cannot return to them. overridePendingTransition(0, 0) suppresses the animation on the
     * given activity.
     */
    public void navigateToLogin(Activity activity)
    {

        globalSettingsManager.setLoginRequired(true);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
