/*
 * Decides what a device does with its startup app when a startup request arrives. Depending on the
 * request's mode, it launches an app already recorded in the app config store, downloads and
 * installs the requested app, or only reports through the listener. handleStartupApp is the entry
 * point. In install mode it looks for a stored entry with the same app id, environment and
 * version; if there is none, it resolves a package URL, submits a download work request and, when
 * the download succeeds, runs an "Install" command. App modes (NORMAL, LAUNCHER) are written to
 * the store along the way, and results reach the caller only through StartUpListener callbacks,
 * which may come later from the download callback.
 */
package net.quaritor.snap.utils

import com.google.inject.Inject
import app.constants.StartupMode
import dialogs.AppMode
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.AppCommand
import net.quaritor.snap.model.AppDownloadInfo
import apps.AppInfo
import net.quaritor.snap.model.DownloadResult
import startup.StartupAppInfoRequest
import startup.StartupRequest
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.appsyncmanager.AppCommandAdapter
import commands.AppCommandHandler
import tasks.AppInstallTask
import net.quaritor.snap.module.appsyncmanager.DownloadCallback
import net.quaritor.snap.module.appsyncmanager.InstallUrlHelper
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.uiasynctasks.specificapp.AppSpecificDownloadWorkRequest
import net.quaritor.snap.module.taskmanager.InterruptionChecker
import net.quaritor.snap.ui.activities.fragments.DeviceAppStartupFragment.StartUpListener

/**
 * Dependencies are filled in by the init block rather than by the constructor. Any use of a
 * lateinit field before injection completes throws UninitializedPropertyAccessException.
 */
class StartAppManager
{
    @Inject
    private lateinit var appConfigDao: AppConfigDao

    @Inject
    private lateinit var commandAdapter: AppCommandAdapter

    // Used only to check for interruption just before the install command is created.
    @Inject
    private lateinit var taskUtils: InterruptionChecker

    @Inject
    private lateinit var appCommandHandler: AppCommandHandler

    @Inject
    private lateinit var installUrlHelper: InstallUrlHelper

    init
    {
        // Must run before any method here, because every handler reads at least one injected
        // field.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    // Uses the request's own download URL when it is non-empty, and otherwise asks
    // installUrlHelper for one. If neither gives a usable URL, it reports false through
    // onOpenCatalogue and starts no download.
    private fun getStartUpAppPackageUrl(deviceId: String, startupRequest: StartupRequest, listener: StartUpListener?)
    {
        Logger.logDebug("[StartAppManager][getStartUpAppPackageUrl]")
        val appPackageUrl: String? = if(!startupRequest.getStartupAppInfo().getDownloadUrl().isNullOrEmpty()) {
            startupRequest.getStartupAppInfo().getDownloadUrl()
        } else {
            installUrlHelper.getInstallUrl(startupRequest.getStartupAppInfo(), deviceId)
        }
        if (appPackageUrl == null || appPackageUrl.isEmpty())
        {
            Logger.logError("[StartAppManager][getStartUpAppPackageUrl] Startup AppPackageUrl is null or empty, unable to download" +
                    " startup app")
            notifyStartupResult(listener, false)
            return
        }

        startDownloadingStartupApp(deviceId, startupRequest, appPackageUrl, listener)
    }

    // Resets the app's mode to NORMAL, then runs the install on the calling thread. Every
    // exception, including one from the interruption check, is logged and reported as false. When
    // the install succeeds, this method calls no listener method itself.
    private fun handleAppDownloadSuccess(appInfo: AppInfo, deviceId: String, listener: StartUpListener?)
    {
        updateAppMode(deviceId, appInfo.getAppId().toString(), appInfo.getEnvironmentId(), AppMode.NORMAL.getAppMode())
        try {
            // If this check throws, no command is created, and the generic Exception catch below
            // reports false.
            taskUtils.checkNotInterrupted()
            val command: AppCommand = commandAdapter.createCommand(appInfo,
                deviceId,
                "Install");
            Logger.logDebug("[StartAppManager][handleAppDownloadSuccess] command created, " +
                    "commandName: Install" +
                    "appId: ${command.getAppInfo().appId}")
            // Calls doInBackground directly, so the install finishes before this method returns.
            AppInstallTask(appCommandHandler, command).doInBackground();
        } catch (e: IllegalAccessException) {
            Logger.logException("[StartAppManager][handleAppDownloadSuccess] exception while installing app", e)
            notifyStartupResult(listener, false)
        } catch (e: InstantiationException) {
            Logger.logException("[StartAppManager][handleAppDownloadSuccess] exception while installing app", e)
            notifyStartupResult(listener, false)
        } catch (e: Exception) {
            Logger.logException("[StartAppManager][handleAppDownloadSuccess] exception while installing app", e)
            notifyStartupResult(listener, false)
        }
    }

    // The mode is matched against each StartupMode's appStartupMode value. Any other value returns
    // at once without calling the listener, so the caller then gets no result.
    fun handleStartupApp(deviceId: String, data: StartupRequest, iHandleDeviceStartup: StartUpListener, startupAppInfoRequest: StartupAppInfoRequest)
    {
        Logger.logDebug("[StartAppManager][handleStartupApp] mode: ${data.getMode()}")

        when (data.getMode()) {
            StartupMode.NONE.appStartupMode -> {
                handleNoneMode(deviceId, iHandleDeviceStartup)
            }
            StartupMode.REMOVED.appStartupMode -> {
                handleRemovedMode(deviceId, startupAppInfoRequest, iHandleDeviceStartup)
            }
            StartupMode.PAUSE.appStartupMode -> {
                handlePauseMode(deviceId, startupAppInfoRequest, iHandleDeviceStartup)
            }
            StartupMode.NO_CHANGE.appStartupMode -> {
                handleNoChangeMode(deviceId, iHandleDeviceStartup)
            }
            StartupMode.INSTALL.appStartupMode -> {
                handleInstallMode(deviceId, data, iHandleDeviceStartup, startupAppInfoRequest)
            }
            else -> return
        }
    }

    private fun handleInstallMode(
        deviceId: String,
        data: StartupRequest,
        iHandleDeviceStartup: StartUpListener,
        startupAppInfoRequest: StartupAppInfoRequest?
    ) {
        // The app id is passed as a string and parsed back to Int in findAppConfig. A non-numeric
        // id therefore throws here, outside any try block.
        val appConfigInfo = findAppConfig(
            deviceId,
            data.getStartupAppInfo().getAppId().toString(),
            data.getStartupAppInfo().getEnvironmentId(),
            data.getStartupAppInfo().getAppVersion()
        )
        val appInfo =  startupAppInfoRequest?.appInfo
        // When the app previously recorded in startupAppInfoRequest differs from the requested
        // one, its mode is set back to NORMAL. That leaves only the requested app to receive
        // LAUNCHER below.
        if(appInfo != null && appInfo.appId != data.getStartupAppInfo().getAppId())
        {
            updateAppMode(deviceId, appInfo.getAppId().toString(), appInfo.getEnvironmentId(), AppMode.NORMAL.getAppMode())
        }

        if(appConfigInfo != null)
        {
            Logger.logDebug("[StartAppManager][handleInstallMode] App is already downloaded, launching app")
            //App is already downloaded,
            var appStatusMadeActive = false
            // Only a status exactly equal to "Paused" is turned Active. The resulting flag is
            // passed to the listener as startUpAppStateChanged.
            if ("Paused".equals(appConfigInfo.status))
            {
                appStatusMadeActive = true
                // Update app status from Pause to Active
                updateAppStatusFromPauseToActive(deviceId, appConfigInfo.appId, appConfigInfo.environmentId)

            }
            // The listener is called before the LAUNCHER mode is written, so code it runs
            // synchronously still sees the old mode.
            launchApp(deviceId, appConfigInfo, iHandleDeviceStartup, appStatusMadeActive)
            updateAppMode(deviceId, appConfigInfo.appId.toString(), appConfigInfo.environmentId, AppMode.LAUNCHER.getAppMode())
            return
        }

        Logger.logDebug("[StartAppManager][handleInstallMode] App is not downloaded, downloading app")
        //App is not downloaded, need to download it
        getStartUpAppPackageUrl(deviceId, data, iHandleDeviceStartup)
    }

    // Relaunches the app the store returns as the device's launcher app, with no state change. If
    // there is none, it reports false instead.
    private fun handleNoChangeMode(deviceId: String, iHandleDeviceStartup: StartUpListener)
    {
        //need to launch currently launched app, latest app
        val appConfigInfo = appConfigDao.getLauncherApp(deviceId)

        if (appConfigInfo == null)
        {
            notifyStartupResult(iHandleDeviceStartup, false)
            return
        }
        Logger.logDebug("[StartAppManager][handleNoChangeMode] appConfigInfo is not null, launching startup app")
        launchApp(deviceId, appConfigInfo, iHandleDeviceStartup, false)
    }

    // Behaves exactly like handleNoChangeMode: it launches the stored launcher app, or reports
    // false when the store has none.
    private fun handleNoneMode(deviceId: String, iHandleDeviceStartup: StartUpListener)
    {
        //need to launch currently launched app, latest app
        val appConfigInfo = appConfigDao.getLauncherApp(deviceId)
        if (appConfigInfo == null)
        {
            notifyStartupResult(iHandleDeviceStartup, false)
            return
        }
        Logger.logDebug("[StartAppManager][handleNoneMode] appConfigInfo is not null, launching startup app")
        launchApp(deviceId, appConfigInfo, iHandleDeviceStartup, false)
    }

    // Clears the previous app's mode and reports true through onOpenCatalogue, without launching
    // anything.
    private fun handlePauseMode(deviceId: String, startupAppInfoRequest: StartupAppInfoRequest, iHandleDeviceStartup: StartUpListener)
    {
        val appInfoRequest = startupAppInfoRequest?.appInfo
        if(appInfoRequest != null) {
            updateAppMode(deviceId, appInfoRequest.appId.toString(), appInfoRequest.environmentId, AppMode.NORMAL.getAppMode())
        }
        notifyStartupResult(iHandleDeviceStartup, true)
    }

    // Same as pause mode, except that it reports false.
    private fun handleRemovedMode(deviceId: String, startupAppInfoRequest: StartupAppInfoRequest, iHandleDeviceStartup: StartUpListener)
    {
        val appInfoRequest = startupAppInfoRequest?.appInfo
        if(appInfoRequest != null) {
            updateAppMode(deviceId, appInfoRequest.appId.toString(), appInfoRequest.environmentId, AppMode.NORMAL.getAppMode())
        }
        notifyStartupResult(iHandleDeviceStartup, false)
    }

    // With a null listener nothing happens; the flag tells the listener whether the app's status
    // was just changed from Paused to Active.
    private fun launchApp(deviceId: String, appConfigInfo: AppConfigInfo, iHandleDeviceStartup: StartUpListener?,
                  startUpAppStateChanged: Boolean)
    {
        iHandleDeviceStartup?.onLaunchStartUpApp(deviceId, appConfigInfo.appId, appConfigInfo.environmentId, startUpAppStateChanged)
    }

    // The flag is forwarded unchanged to onOpenCatalogue, and a null listener silently drops it.
    private fun notifyStartupResult(listener: StartUpListener?, openCatalogue: Boolean)
    {
        listener?.onOpenCatalogue(openCatalogue)
    }

    private fun startDownloadingStartupApp(deviceId: String, startupRequest: StartupRequest, packageUrl: String, listener: StartUpListener?)
    {
        Logger.logDebug("[StartAppManager][startDownloadingStartupApp]")
        // Progress updates are ignored. A success with a null result, or with null
        // appDownloadInfo, neither installs nor reports anything. Every failure reports false.
        val downloadCallback = object : DownloadCallback {
            override fun onProgressUpdate(progressPercentage: Int) {
            }

            override fun onDownloadSuccess(downloadResult: DownloadResult?) {
                if (downloadResult != null && downloadResult.appDownloadInfo != null) {
                    handleAppDownloadSuccess(startupRequest.startupAppInfo, deviceId, listener)
                }
            }

            override fun onDownloadFailed(downloadResult: DownloadResult?) {
                notifyStartupResult(listener, false);
            }
        }

        val appConfigInfo = appConfigDao.getAppDetailById(startupRequest.startupAppInfo.appId, deviceId, startupRequest.startupAppInfo.environmentId)

        val appDownloadInfo = AppDownloadInfo()
        appDownloadInfo.appId = startupRequest.startupAppInfo.appId
        appDownloadInfo.appVersionId = startupRequest.startupAppInfo.appVersion
        appDownloadInfo.deviceId = deviceId
        appDownloadInfo.downloadUrl = packageUrl
        appDownloadInfo.appPackageVersion = startupRequest.startupAppInfo.appPackageVersion
        appDownloadInfo.environmentId = startupRequest.startupAppInfo.environmentId
        // An update means any stored entry exists for this app, device and environment, whatever
        // its version. For example, if version 1 is stored and version 2 is requested, install
        // mode finds no exact match and this flag becomes true.
        appDownloadInfo.isAppUpdate = (appConfigInfo != null)
        appDownloadInfo.isConnectionTimeoutRequired = true
        // The timeout is applied because isConnectionTimeoutRequired is set on the line above.
        appDownloadInfo.connectionTimeout = 600000

        try {
            val workRequestData = WorkRequestData()
            workRequestData.put(Keys.appDownLoadInfo, appDownloadInfo)
            workRequestData.put(Keys.iDownloadProgressListener, downloadCallback)

            // The group name is the device id plus a fixed suffix, so all startup downloads for
            // one device share one parallel group. Any exception while submitting is logged and
            // reported as false.
            TaskGroupRegistry.submitToGroup(
                AppSpecificDownloadWorkRequest::class.java,
                deviceId + "DEVICE_APP_STARTUP_DOWNLOAD_TASK_GROUP",
                workRequestData,
                ParallelWorkRequestGroup::class.java
            )
        } catch (e: IllegalAccessException) {
            Logger.logException("[StartAppManager][startDownloadingStartupApp] error occurred", e)
            notifyStartupResult(listener, false)
        } catch (e: InstantiationException) {
            Logger.logException("[StartAppManager][startDownloadingStartupApp] error occurred", e)
            notifyStartupResult(listener, false)
        } catch (e: Exception) {
            Logger.logException("[StartAppManager][startDownloadingStartupApp] error occurred", e)
            notifyStartupResult(listener, false)
        }
    }
    // Returns only an entry whose version matches exactly. appId must parse as an Int, or toInt
    // throws NumberFormatException to the caller.
    private fun findAppConfig(deviceId: String, appId: String, environmentId: String, appVersion: String): AppConfigInfo? {
        return appConfigDao.getAppDetailByIdAndVersion(
            appId.toInt(),
            deviceId,
            environmentId,
            appVersion
        )
    }

    // Both parse and store errors are only logged. The caller still launches the app and tells the
    // listener that the state changed.
    private fun updateAppStatusFromPauseToActive(deviceid : String,appId : String,environmentId: String)
    {
        try{
            //Update app status from pause to active
            appConfigDao.updateAppStatus(appId.toInt(), deviceid,
                "Active",environmentId)
        }
        catch (exception : Exception)
        {
            Logger.logException("[StartAppManager][updateAppStatusFromPauseToActive] Exception while updating app status " +
                    "from pause to active", exception)
        }
    }

    // Public and unguarded: appId is passed as a string, and any store exception propagates to the
    // caller.
    fun updateAppMode(deviceId : String,appId : String,environmentId: String,appMode : String)
    {
        appConfigDao.updateAppMode(deviceId, appId, environmentId, appMode)
    }

    companion object
    {
        private const val LOG_TAG = "[StartAppManager]"
    }
}
