/*
 * Fetches, downloads and installs a lockdown app for one device, reporting every failure to
 * registered callbacks. initiateDownload sends a meta-info request with this object as its
 * NetworkCallback, so the outcome arrives in onSuccess or onFailure. On success with no enroll
 * error, control passes through getLockdownAppPackageUrl, then downloadLockdownAppPackage, then
 * installLockdownApp. Each failure removes lockdown app data and most end in
 * handleDownloadFailure, which sends a failure callback carrying a localized message. The class
 * keeps no mutable state of its own; everything it touches comes from injected collaborators.
 */
package net.quaritor.snap.module.lockdown.utils

import android.content.Context

import com.google.inject.Inject

import preferences.AppSharedPreferences

import java.net.HttpURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.quaritor.snap.R
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.model.AppDownloadInfo
import net.quaritor.snap.model.DownloadResult
import net.quaritor.snap.module.appsyncmanager.AppCommandAdapter
import net.quaritor.snap.module.appsyncmanager.DownloadCallback
import net.quaritor.snap.module.appsyncmanager.InstallUrlHelper
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.module.taskmanager.InterruptionChecker
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper

import app.network.NetworkResponse
import app.miterex.DownloadMCLockdownAppRequestApp
import app.miterex.DownloadMCLockdownAppRequest
import app.miterex.DownloadMCLockdownAppResponse
import messaging.MessengerUtils
import apps.AppInfo
import net.quaritor.snap.database.McLockdownAppDetailDaoHelper
import net.quaritor.snap.utils.AppType
import nb.AppDownloadTask
import tasks.AppInstallTask
import nb.AppMetaInfoRequest
import nb.MetaInfoTask
import commands.AppCommandHandler

class MCLockdownAppDownloader: NetworkCallback {

    /**
     * Used only as a constructor argument of AppMetaInfoRequest.
     */
    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var commandAdapter: AppCommandAdapter

    /**
     * Checked before an install command is built, so an interrupted task stops before anything is
     * installed.
     */
    @Inject
    private lateinit var taskUtils: InterruptionChecker

    @Inject
    private lateinit var appCommandHandler: AppCommandHandler

    @Inject
    private lateinit var mcLockdownUtils: MCLockdownUtils

    @Inject
    private lateinit var globalSettingsManager: GlobalSettingsManager

    @Inject
    private lateinit var mcCallbacksHandler: MCCallbacksHandler

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var installUrlHelper: InstallUrlHelper

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var mcLockdownAppDetailDaoHelper: McLockdownAppDetailDaoHelper

    /**
     * Looked up per device to find the profile payload tasks that a failure must cancel.
     */
    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    /**
     * Cancels only SaveMCLockdownProfilePayloadTask instances in the device's group and leaves
     * other task types running. For device "dev1" the group is
     * "dev1_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE". Called from onFailure and from the
     * enroll-error branch of onSuccess.
     */
    private fun cancelInstallTasks(deviceId: String) {
        val taskGroup = deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE"

        taskPoolManager.getTaskGroup(taskGroup).tasks.forEach { task ->
            if (task is MCLockdownHelper.SaveMCLockdownProfilePayloadTask) {
                task.cancel()
            }
        }
    }

    /**
     * Removes the single stored row keyed by device, appGuid and environmentGuid.
     */
    private fun deleteLockdownAppDetailEntity(appGuid: String, environmentGuid: String, deviceId: String) {
        Logger.logError("[MCLockdownAppDownloader][deleteMCLockdownAppDetailEntity] Deleting lockdown app with appGuid: $appGuid and environmentGuid: $environmentGuid")

        mcLockdownAppDetailDaoHelper.deleteLockdownAppDetail(deviceId, appGuid, environmentGuid)
    }

    /**
     * Takes the delete keys from the original request body, not from the response, so it works
     * even when the response has no usable body. If the request body does not parse, nothing is
     * deleted and the case is only logged.
     */
    private fun deleteLockdownAppEntityForResponse(networkResponse: NetworkResponse) {
        val downloadMCLockdownAppRequest = gsonHelper.fromJson(
            networkResponse.request.body,
            DownloadMCLockdownAppRequest::class.java,
        )

        if (downloadMCLockdownAppRequest == null) {
            Logger.logError("[MCLockdownAppDownloader][deleteMCLockdownAppDetailEntity] downloadMCLockdownAppRequest is null, unable to delete MCLockdownAppEntity")
        } else {
            val app: DownloadMCLockdownAppRequestApp = downloadMCLockdownAppRequest.app
            val appGuid = app.appGuid
            val environmentGuid = app.environmentGuid
            // The device id comes from the request object itself, not from its JSON body.
            val deviceId = networkResponse.request.deviceId

            deleteLockdownAppDetailEntity(appGuid, environmentGuid, deviceId)
        }
    }

    /**
     * Checks connectivity before any download. The offline path reports 792, which
     * handleDownloadFailure turns into the "internet not available" message; every other failure
     * in this chain reports 772.
     */
    private fun downloadLockdownAppPackage(appInfo: AppInfo, deviceId: String, packageUrl: String) {
        if (!globalSettingsManager.isInternetAvailable()) {
            Logger.logError("[MCLockdownAppDownloader][downloadMCLockdownAppPackage] Unable to download MC lockdown app package, Internet not available")
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)

            val errorCode: Int = 792

            handleDownloadFailure(errorCode)
            return
        }

        // Failure deletes this app's stored row and reports 772. Success installs only when the
        // result carries AppDownloadInfo; otherwise lockdown apps are deleted and no failure
        // callback is sent.
        val downloadCallback = object : DownloadCallback {
            override fun onProgressUpdate(progress: Int) {
                Logger.logDebug("[MCLockdownAppDownloader][downloadMCLockdownAppPackage] onProgressUpdate, progress: $progress")
            }

            override fun onDownloadFailed(downloadResult: DownloadResult?) {
                // Both values are null when downloadResult is null, and they are used only in the
                // log line.
                val errorCode = downloadResult?.serverResponseCode
                val errorMessage = downloadResult?.failureMessage

                Logger.logError("[MCLockdownAppDownloader][downloadMCLockdownAppPackage] Failed to download lockdown app package:, errorCode: $errorCode, errorMessage: $errorMessage")
                deleteLockdownAppDetailEntity(appInfo.appGuid, appInfo.environmentGuid, deviceId)
                handleDownloadFailure(772)
            }

            override fun onDownloadSuccess(appDownloadResponse: DownloadResult) {
                Logger.logDebug("[MCLockdownAppDownloader][downloadMCLockdownAppPackage] MC lockdown app package download Success")

                if(appDownloadResponse.getAppDownloadInfo() != null) {
                    installLockdownApp(appInfo, deviceId)
                } else {
                    MCLockdownHelper.deleteMCLockdownAppsIfExists(null)
                }
            }
        }

        val appDownloadInfo = AppDownloadInfo().apply {
            this.appId = appInfo.appId
            this.appVersionId = appInfo.appVersion
            this.deviceId = deviceId
            this.downloadUrl = packageUrl
            // Parses the package version string; a missing package, a missing version or a
            // non-numeric value such as "1.2" gives 0, while "12" gives 12.
            this.appPackageVersion = appInfo.appPackage?.packageVersion?.toIntOrNull() ?: 0
            this.environmentId = appInfo.environmentId
            this.isAppUpdate = false
        }

        val appDownloadTask = AppDownloadTask(networkHelper, appDownloadInfo, downloadCallback)

        // Only IllegalAccessException and InstantiationException are caught here. They delete
        // lockdown apps but send no failure callback, and any other exception propagates to the
        // caller.
        try {
            appDownloadTask.doInBackground()
        } catch (exception: IllegalAccessException) {
            Logger.logException("[MCLockdownAppDownloader][downloadMCLockdownAppPackage] exception occurred while downloading mc lockdown app", exception)
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)

        } catch (exception: InstantiationException) {
            Logger.logException("[MCLockdownAppDownloader][downloadMCLockdownAppPackage] exception occurred while downloading mc lockdown app", exception)
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)
        }
    }

    /**
     * Both a null URL and an empty string count as missing; either one deletes the stored row and
     * reports 772 instead of attempting a download.
     */
    private fun getLockdownAppPackageUrl(appInfo: AppInfo, deviceId: String) {
        Logger.logDebug("[MCLockdownAppDownloader][getLockdownAppPackageUrl]")

        val packageUrl = installUrlHelper.getInstallUrl(appInfo, deviceId)

        if(!packageUrl.isNullOrEmpty()) {
            downloadLockdownAppPackage(appInfo, deviceId, packageUrl)
        } else {
            Logger.logError("[MCLockdownAppDownloader][getLockdownAppPackageUrl] AppPackageUrl is null or empty, unable to download lockdown app")
            deleteLockdownAppDetailEntity(appInfo.appGuid, appInfo.environmentGuid, deviceId)
            handleDownloadFailure(772)
        }
    }

    /**
     * Builds an "Install" command for the downloaded app and runs AppInstallTask by calling
     * doInBackground directly on the current thread.
     */
    private fun installLockdownApp(appInfo: AppInfo, deviceId: String) {
        try {
            // Any exception here, including the NullPointerException from command!! when
            // prepareCommand returns null, ends in deleting lockdown apps and a 772 failure
            // callback.
            taskUtils.checkNotInterrupted()

            val command = commandAdapter.createCommand(appInfo, deviceId, "Install")

            Logger.logDebug("[MCLockdownAppDownloader][handleLockdownAppDownloadSuccess] Install command created for appId: ${appInfo.appId}")

            val installTask = AppInstallTask(appCommandHandler, command!!)

            installTask.doInBackground()
        } catch (exception: Exception) {
            Logger.logException("[MCLockdownAppDownloader][handleLockdownAppDownloadSuccess] exception while installing lockdown app", exception)
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)
            handleDownloadFailure(772)
        }
    }

    /**
     * Launches a coroutine on the Main dispatcher and returns at once, so the caller's later steps
     * run before the broadcast. In onSuccess, handleDownloadFailure therefore fires about 5
     * seconds before the broadcast is sent.
     */
    private fun sendBroadcastWithDelay(broadcastAction: String, deviceId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000) // Delay for 5 sec
            Logger.logDebug("[MCLockdownAppDownloader][sendBroadcastWithDelay] Sending $broadcastAction broadcast")
            messengerUtils.sendBroadcast(broadcastAction, deviceId)
        }
    }

    /**
     * Public entry point for reporting failures. Code 792 selects the internet-unavailable string,
     * and any other code, such as 772, selects the install-failed string. The whole body sits in a
     * try block, so an error while building or sending the callback is only logged and never
     * reaches the caller.
     */
    fun handleDownloadFailure(errorCode: Int) {
        try {
            Logger.logError("[MCLockdownAppDownloader][handleMCLockdownAppDownloadFailure] errorCode: $errorCode")
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)

            val errorMessage =
                if (errorCode == 792) {
                    context.getString(R.string.internet_connection_not_available)
                } else {
                    context.getString(R.string.failed_to_install_mc_lockdown_app)
                }

            // The error code passes through unchanged, paired with the chosen message.
            val aidlError = AidlResponseFactory.createErrorWithMessage(errorCode, errorMessage)

            mcCallbacksHandler.sendMCLockdownAppliedFailureCallback(aidlError)
        } catch (exception: Exception) {
            Logger.logException("[MCLockdownAppDownloader][handleMCLockdownAppDownloadFailure] Exception occurred: ", exception)
        }
    }

    /**
     * Converts the app details to a stored entity and passes it to AppMetaInfoRequest together
     * with this callback and AppType.MC_LOCKDOWN_APP. The request's result then drives onSuccess
     * or onFailure.
     */
    fun initiateDownload(snapAppDetails: SnapAppDetails, deviceId: String) {
        Logger.logDebug("[MCLockdownAppDownloader][initiateMCLockdownAppDownload] Start downloading mc lockdown app with appGuid: ${snapAppDetails.appGuid} and appVersion: ${snapAppDetails.appVersion}")

        val app = mcLockdownUtils.toDbEntity(snapAppDetails)

        val appMetaInfoRequest: AppMetaInfoRequest = AppMetaInfoRequest(
            networkHelper,
            appSharedPreferences,
            gsonHelper,
            deviceId,
            app,
            this,
            AppType.MC_LOCKDOWN_APP
        )

        val metaInfoTask = MetaInfoTask(appMetaInfoRequest)

        // As in the package download, the two caught exception types delete lockdown apps without
        // sending a failure callback.
        try {
            metaInfoTask.doInBackground()
        } catch (exception: IllegalAccessException) {
            Logger.logException("[MCLockdownAppDownloader][initiateMCLockdownAppDownload] exception occurred while downloading mc lockdown app meta info", exception)
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)

        } catch (exception: InstantiationException) {
            Logger.logException("[MCLockdownAppDownloader][initiateMCLockdownAppDownload] exception occurred while downloading mc lockdown app meta info", exception)
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)
        }
    }

    /**
     * Whatever caused the failure, this deletes the stored row from the request body, cancels
     * pending profile payload tasks for the device, deletes lockdown apps and reports 772.
     */
    override fun onFailure(networkResponse: NetworkResponse) {
        Logger.logDebug("[MCLockdownAppDownloader][onFailure] ")

        deleteLockdownAppEntityForResponse(networkResponse)
        val deviceId = networkResponse.request.deviceId
        cancelInstallTasks(deviceId)
        MCLockdownHelper.deleteMCLockdownAppsIfExists(null)

        val errorCode = 772
        handleDownloadFailure(errorCode)
        Logger.logError("[MCLockdownAppDownloader][onFailure] Error while downloading lockdown app")
    }

    override fun onSuccess(networkResponse: NetworkResponse) {
        Logger.logDebug("[MCLockdownAppDownloader][onSuccess] ")

        // HTTP_OK is 200, so the inclusive range 200..299 is treated as success; a 204, for
        // example, is parsed here, while a 302 goes to the else branch.
        if (networkResponse.statusCode in HttpURLConnection.HTTP_OK..299) {
            val downloadMCLockdownAppResponse = gsonHelper.fromJson(
                networkResponse.body,
                DownloadMCLockdownAppResponse::class.java
            )

            // An unparseable body deletes lockdown apps, logs, and reports 772.
            if (downloadMCLockdownAppResponse == null) {
                MCLockdownHelper.deleteMCLockdownAppsIfExists(null)
                Logger.logError("[MCLockdownAppDownloader][onSuccess] MC Lockdown app meta info response is null")
                handleDownloadFailure(772)
            } else {
                // A null enrollError is the only route that continues to the package download.
                val enrollError = downloadMCLockdownAppResponse.enrollError

                if (enrollError == null) {
                    val appInfo = downloadMCLockdownAppResponse.appInfo

                    val deviceId = networkResponse.request.deviceId
                    getLockdownAppPackageUrl(appInfo, deviceId)
                } else {
                    var errorCode = enrollError.code
                    var errorMessage = enrollError.message
                    Logger.logError("[MCLockdownAppDownloader][onSuccess] Error while downloading lockdown app, errorCode: $errorCode, errorMessage: $errorMessage")
                    deleteLockdownAppEntityForResponse(networkResponse)

                    // 486 and 494 each schedule a different broadcast; any other enroll error code
                    // sends no broadcast. Every enroll error then cancels tasks and reports
                    // failure the same way.
                    if (errorCode == 486) {
                        val deviceId = networkResponse.request.deviceId

                        sendBroadcastWithDelay("LOCKDOWN_APP_NON_COMPATIBLE", deviceId)
                    } else if(errorCode == 494) {
                        val deviceId = networkResponse.request.deviceId

                        sendBroadcastWithDelay("LOCKDOWN_APP_DELETED_ON_SERVER", deviceId)
                    }

                    val deviceId = networkResponse.request.deviceId
                    cancelInstallTasks(deviceId)

                    // The server's code is replaced, so callbacks always receive 772 here, for
                    // example 772 instead of 486.
                    errorCode = 772
                    handleDownloadFailure(errorCode)

                    MCLockdownHelper.deleteMCLockdownAppsIfExists(null)
                }
            }
        } else {
            // A response code outside 200..299 is treated as an error
            val errorCode = networkResponse.statusCode
            Logger.logError("[MCLockdownAppDownloader][onSuccess] Error while downloading lockdown app, errorCode: $errorCode,")
            // Unlike onFailure and the enroll-error branch, this path does not cancel the device's
            // profile payload tasks.
            deleteLockdownAppEntityForResponse(networkResponse)
            MCLockdownHelper.deleteMCLockdownAppsIfExists(null)

            handleDownloadFailure(772)
        }
    }
}
