/*
 * Runs the device-side work of an MC lockdown profile: validating requests, saving profile
 * metadata, updating the MC instance id on the server, downloading or reusing the lockdown app,
 * and revoking everything again. The public entry points check the agent with mcLockdownUtils and
 * resolve the MC managed device id. They then queue InstallLockdownProfileTask,
 * SaveMCLockdownProfilePayloadTask or RevokeLockdownTask into one SequentialTaskGroup per device,
 * named deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE", so install, save and revoke steps
 * for a device run one after another. The install path first makes sure the instance id is
 * recorded on the server, then compares the stored lockdown entity with the requested version
 * before downloading. The companion's inProgressAppVersion is the shared marker for an app
 * download in flight: it is set before a download starts and cleared by POST_APP_INSTALLATION
 * messages, revoke, an offline start or a DatabaseException.
 */
package net.quaritor.snap.module.lockdown.utils

import android.content.Context
import android.content.Intent
import android.os.RemoteException
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appmodel.AppDetailInfo
import app.handlers.DeleteAppHandler
import com.google.inject.Inject
import exceptions.DatabaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.quaritor.snap.database.McLockdownAppDetailDaoHelper
import entity.McLockdownAppDetailEntity
import app.update.UpdateMCInstanceTaskExecutor
import app.update.UpdateMCInstanceToServerTask
import app.miterex.UpdateMCInstanceToServerResponse
import messaging.Message
import messaging.MessageSubscriber
import messaging.MessengerUtils
import net.quaritor.snap.R
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.database.EventLogsDaoHelper
import net.quaritor.snap.database.MCLockdownUserLoginDataDao
import net.quaritor.snap.database.RoomDatabaseProvider
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.apppolicy.SnapAppInstallCallback
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload
import net.quaritor.snap.mcconnect.lockdown.MCLockdownAppliedCallback
import net.quaritor.snap.mcconnect.lockdown.SnapAgentEnrolledCallback
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.AIDLResponseError
import net.quaritor.snap.mcconnect.response.IsMCLockdownAppliedResponse
import net.quaritor.snap.mcconnect.response.IsSnapAppInstalledResponse
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.model.db.EventLog
import net.quaritor.snap.module.logging.LogCategory
import net.quaritor.snap.module.logging.LogLevel
import net.quaritor.snap.module.multiapps.MultiAppsManager
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.module.taskmanager.InterruptionChecker
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.SequentialTaskGroup
import net.quaritor.snap.module.taskmanager.taskgroup.TaskGroup
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.SnapUtils
import net.quaritor.snap.utils.StorageHelper
import net.quaritor.snap.utils.WorkScheduler
import app.network.NetworkResponse
import preferences.AppSharedPreferences
import app.lockdown.analysis.XTTriggerEventHelper
import app.kiosk.LockdownEventType
import app.kiosk.LockdownState
import app.kiosk.LockdownType
import java.util.concurrent.ConcurrentHashMap

/**
 * Instances inject their own fields through ServiceLocator in init instead of taking constructor
 * arguments, and the companion fetches an instance the same way, so every field below is only
 * usable after init has run.
 */
class MCLockdownHelper {

    /**
     * Per-device preference store read and written here for the instance-id-updated flag, the
     * saved MC instance id, the lockdown-applied flag, the user-logged-in flag and tenant id and
     * guid.
     */
    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var gsonHelper: GsonHelper

    /**
     * Holds the per-device sequential task group that install, metadata save and revoke tasks are
     * added to.
     */
    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    /**
     * Only passed on to UpdateMCInstanceToServerTask when the instance id is sent to the server.
     */
    @Inject
    private lateinit var taskUtils: InterruptionChecker

    /**
     * Read-only source of installed app configs per device, used both for answering MC queries and
     * for choosing which apps to delete.
     */
    @Inject
    private lateinit var appConfigDao: AppConfigDao

    /**
     * Sends FINISH_LOCKDOWN_ACTIVITY on revoke and SWITCH_LOCKDOWN_HOME_SCREEN with data when a
     * profile arrives for an app version that is already installed.
     */
    @Inject
    private lateinit var messengerUtils: MessengerUtils

    /**
     * Stores the lockdown app entity for each device; most branches below decide what to do by
     * reading it back.
     */
    @Inject
    private lateinit var mcLockdownAppDetailDaoHelper: McLockdownAppDetailDaoHelper

    /**
     * Deletes one app by numeric app id, environment id, version and device id; all app removal in
     * this class goes through it.
     */
    @Inject
    private lateinit var deleteHandler: DeleteAppHandler

    /**
     * Supplies agent validation, the MC managed device id, entity building from app details and
     * conversion back to SnapAppDetails.
     */
    @Inject
    private lateinit var mcLockdownUtils: MCLockdownUtils

    /**
     * Schedules background work: the schema advertise on a reused install and the unenroll tenant
     * request.
     */
    @Inject
    private lateinit var workManagerHelper: WorkScheduler

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var globalSettingsManager: GlobalSettingsManager

    @Inject
    private lateinit var eventLogsDaoHelper: EventLogsDaoHelper

    /**
     * Receives the failure callback when the instance id could not be updated during an install.
     */
    @Inject
    private lateinit var mcCallbacksHandler: MCCallbacksHandler

    /**
     * Used only by sendXtEvent; the revoke path builds its own XTTriggerEventHelper.
     */
    @Inject
    private lateinit var xtEventHelper: XTTriggerEventHelper

    /**
     * Starts downloads and reports download failures with an error code.
     */
    @Inject
    private lateinit var mcLockdownAppDownloader: MCLockdownAppDownloader

    /**
     * Only the init block uses this field, to subscribe messageSubscriber; all sending goes
     * through messengerUtils.
     */
    @Inject
    private lateinit var messangerUtils: MessengerUtils

    @Inject
    private lateinit var storageHelper: StorageHelper

    /**
     * Holds MC user login data per device, which revoke deletes.
     */
    @Inject
    private lateinit var mcUserLoginDataDao: MCLockdownUserLoginDataDao

    /**
     * Gives the global database whose topic rows for the username and user group topics are
     * removed on revoke.
     */
    @Inject
    private lateinit var roomDatabaseHelper: RoomDatabaseProvider

    /**
     * Closes all running apps of a device before a profile install and on revoke.
     */
    @Inject
    private lateinit var multiAppsManager: MultiAppsManager

    /**
     * Assigned in registerMessageSubscriber; it must be assigned before the subscribe call in init
     * reads it.
     */
    private lateinit var messageSubscriber: MessageSubscriber

    init {
        // Injection must run first: the subscribe call below reads the lateinit messangerUtils,
        // which would throw UninitializedPropertyAccessException if still unset.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
        // Builds the subscriber before it is subscribed; swapping these two lines would read
        // messageSubscriber before assignment and throw.
        registerMessageSubscriber()
        messangerUtils.subscribe(messageSubscriber)
    }

    /**
     * Queued by installLockdownProfile; being an inner class lets it reach the helper's private
     * methods and injected fields directly.
     */
    inner class InstallLockdownProfileTask
    constructor(
        private val snapAppDetails: SnapAppDetails, private val deviceId: String
    ) : BackgroundTask<Void>() {

        override fun doInBackground(): Void? {
            Logger.logDebug("[MCLockdownHelper][LockdownInstallRevoke][InstallLockdownProfileTask] Start")
            // Enters the install flow: validate details, make sure the instance id is on the
            // server, then check or download the lockdown app.
            updateMcInstanceBeforeDownloadLockdownApp(snapAppDetails, deviceId)
            Logger.logDebug("[MCLockdownHelper][LockdownInstallRevoke][InstallLockdownProfileTask] End")
            return null
        }

        // Closes every app of the device and broadcasts INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED
        // through LocalBroadcastManager, which reaches only receivers registered in this process.
        override fun onPreExecute() {
            super.onPreExecute()
            multiAppsManager.closeAllApps(deviceId)

            val intent = Intent("INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    /**
     * Queued by saveMCLockdownAppMetaData after the payload has passed validation, into the same
     * sequential group as install and revoke.
     */
    inner class SaveMCLockdownProfilePayloadTask
    constructor(
        private val lockdownProfilePayload: LockdownProfilePayload,
        private val deviceId: String
    ) : BackgroundTask<Void>() {

        override fun doInBackground(): Void? {
            Logger.logDebug("[MCLockdownHelper][LockdownInstallRevoke][SaveMCLockdownProfilePayloadTask] Start")
            // Writes the payload into the database and may switch the home screen, as described in
            // saveMCLockdownPayloadProfile.
            saveMCLockdownPayloadProfile(lockdownProfilePayload, deviceId)
            Logger.logDebug("[MCLockdownHelper][LockdownInstallRevoke][SaveMCLockdownProfilePayloadTask] End")
            return null
        }
    }

    /**
     * Queued by revokeMCLockdown so a revoke waits behind any install or save already queued for
     * the device.
     */
    inner class RevokeLockdownTask
    constructor(
        private val deviceId: String
    ) : BackgroundTask<Void>() {

        override fun doInBackground(): Void? {
            Logger.logDebug("[MCLockdownHelper][LockdownInstallRevoke][RevokeLockdownTask] Start")
            handleRevokeLockdown(deviceId)
            Logger.logDebug("[MCLockdownHelper][LockdownInstallRevoke][RevokeLockdownTask] End")
            return null
        }
    }

    /**
     * Closing apps and finishing the lockdown activity always happen; all data removal below
     * depends on a lockdown entity existing for the device, so with no entity nothing is deleted
     * and inProgressAppVersion keeps its value.
     */
    private fun handleRevokeLockdown(deviceId: String) {
        Logger.logDebug("[MCLockdownHelper][handleRevokeLockdown] Initiating revoke lockdown")

        multiAppsManager.closeAllApps(deviceId)

        messengerUtils.sendMessage("FINISH_LOCKDOWN_ACTIVITY")

        // The stored entity supplies the app guid, environment guid and version used for the type
        // lookup, the removal event and nothing else.
        val mcLockdownAppDetailEntity = mcLockdownAppDetailDaoHelper.getLockdownAppDetail(deviceId)

        if (mcLockdownAppDetailEntity != null) {
            // The lockdown type id is looked up per device, app guid, environment guid and
            // version, then mapped with LockdownType.fromLockdownTypeId for the event below.
            val lockdownTypeId: Int = mcLockdownAppDetailDaoHelper.getLockdownTypeId(
                deviceId,
                mcLockdownAppDetailEntity.getAppGuid(),
                mcLockdownAppDetailEntity.getEnvironmentGuid(),
                mcLockdownAppDetailEntity.getAppVersion()
            )

            // A fresh random UUID per revoke identifies this removal event; the event fires before
            // any data is deleted so the entity's values are still available.
            val logId: String = SnapUtils.randomUuid()
            Logger.logDebug("[MCLockdownHelper][triggerLockdownTypeEvent] revokeMCLockdown on profile removed")
            // Before revoking lockdown trigger xt lockdown removed event
            XTTriggerEventHelper().triggerLockdownTypeEvent(
                "",
                mcLockdownAppDetailEntity.getAppVersion(),
                mcLockdownAppDetailEntity.getAppGuid(),
                LockdownType.fromLockdownTypeId(lockdownTypeId),
                LockdownState.REMOVED,
                logId
            )

            // User login data and the two topic rows are removed; topicDao() may return null, in
            // which case the safe call skips that delete.
            mcUserLoginDataDao.deleteMcUserData(deviceId)
            roomDatabaseHelper.getGlobalDatabase().topicDao()?.deleteByTopicId(LockdownEventType.USERNAME_TOPIC.lockdownEventTypeId)
            roomDatabaseHelper.getGlobalDatabase().topicDao()?.deleteByTopicId(LockdownEventType.USER_GROUP_TOPIC.lockdownEventTypeId)

            // The logged-in flag is cleared separately because it lives in preferences, not in the
            // deleted tables.
            appSharedPreferences.setMcUserLoggedIn(deviceId, false)

            // Clearing the download marker before deletion lets a later install start a new
            // download instead of being treated as already in progress.
            inProgressAppVersion = null
            // Removes every lockdown entity row and every app config for the device.
            deleteMCLockdownAppsIfExists(deviceId)
        }
    }

    /**
     * Builds one INFO, AGENT-category event log with all app, environment and user fields null,
     * source and method fixed, and the current thread id, then saves it under the key
     * el_device_unenrolled_from_mc for the given tenant id.
     */
    private fun logDeviceUnenrolled(tenantId: String) {
        val builder = EventLog.Builder()
        builder.setAppId(null)
        builder.setAppGuid(null)
        builder.setAppVersion(null)
        builder.setSource("MCLockdownHelper")
        builder.setMethod("unEnrollSnapAgent")
        builder.setEnvironmentId(null)
        builder.setUserId(null)
        builder.setThreadId(Thread.currentThread().id)
        builder.setLevel(LogLevel.INFO)
        builder.setCategory(LogCategory.AGENT)
        eventLogsDaoHelper.saveLog(
            EventLog.create(
                "el_device_unenrolled_from_mc",
                "UNKNOWN",
                builder,
                tenantId
            )
        )
    }

    /**
     * Method to save mc lockdown app detail in db.
     *
     * @param deviceId
     * @param snapAppDetails
     */
    private fun saveMCLockdownAppDetailInDB(deviceId: String, snapAppDetails: SnapAppDetails) {
        // Called from checkAndDownloadAppIfNotDownloading before the download starts, so a row for
        // the requested version exists while the download runs.
        Logger.logDebug("[MCLockdownHelper][saveMCLockdownAppDetailInDB]")
        // This entity is built from app details alone, without the home screen id or serialized
        // profile that saveMCLockdownPayloadProfile adds.
        val mcLockdownAppDetailEntity: McLockdownAppDetailEntity = mcLockdownUtils.createAppEntity(snapAppDetails)
        mcLockdownAppDetailDaoHelper.saveLockdownDetail(deviceId, mcLockdownAppDetailEntity)
    }

    /**
     * Method to validate the mc lockdown app metadata and queue saving it in db.
     *
     * @param lockdownProfilePayload
     * @param deviceId
     */
    private fun saveMCLockdownAppMetaData(
        lockdownProfilePayload: LockdownProfilePayload,
        deviceId: String
    ): AIDLResponse {
        // Validate API payload if it is not OK then return error to MC
        if (lockdownProfilePayload.snapAppDetails.appGuid.isNullOrEmpty() || lockdownProfilePayload.snapAppDetails.version.isNullOrEmpty() ||
            lockdownProfilePayload.snapAppDetails.tenantGuid.isNullOrEmpty() || lockdownProfilePayload.snapAppDetails.mcInstanceId.isNullOrEmpty() ||
            lockdownProfilePayload.snapAppDetails.environmentGuid.isNullOrEmpty() || lockdownProfilePayload.homeScreenId.isNullOrEmpty()
        ) {
            // Any of the six fields being null or empty rejects the payload with error 771;
            // homeScreenId is required here, while the install path's own check does not look at
            // it.
            Logger.logError(
                "[MCLockdownHelper][saveMCLockdownAppMetaData] Invalid MC lockdown app details, Sending response to MC with errorCode: 771 and errorMessage: ${context.getString(
                    R.string.invalid_mc_lockdown_app_details
                )}"
            )
            return AidlResponseFactory.createFailureResponse(771,
                                        context.getString(R.string.invalid_mc_lockdown_app_details))
        }

        // The task is only queued here, so the success returned below means the payload passed
        // validation and was handed to the queue, not that it was saved.
        val lockdownProfilePayloadTask = SaveMCLockdownProfilePayloadTask(lockdownProfilePayload, deviceId)
        try {
            // The group lookup only feeds the size in the log line; a missing group logs 0.
            val updateTaskGroup: TaskGroup? =
                taskPoolManager.getTaskGroup(deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE")
            Logger.logDebug("[MCLockdownHelper][saveMCLockdownAppMetaData] Adding SaveMCLockdownProfilePayloadTask in taskPoolManager with current size: " + (updateTaskGroup?.tasks?.size ?: 0))

            // addTask gets the same group name as install and revoke, so this save runs in order
            // with them for the device.
            taskPoolManager.addTask(deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE",
                              lockdownProfilePayloadTask,
                              SequentialTaskGroup::class.java)
        } catch (e: IllegalAccessException) {
            Logger.logException("[MCLockdownHelper][saveMCLockdownAppMetaData] exception occurred while applying lockdown profile", e)
        } catch (e: Exception) {
            Logger.logException("[MCLockdownHelper][saveMCLockdownAppMetaData] exception occurred while applying lockdown profile", e)
        }

        // Reached after validation whether or not queuing threw.
        return AidlResponseFactory.createSuccessResponse()
    }

    /**
     * This method stores lockdown profile payload data
     * into local application database
     * @param lockdownProfilePayload
     * @param deviceId
     */
    private fun saveMCLockdownPayloadProfile(lockdownProfilePayload: LockdownProfilePayload, deviceId: String) {
        // Runs inside SaveMCLockdownProfilePayloadTask, behind any install or revoke already
        // queued for the device.
        Logger.logDebug("[MCLockdownHelper][saveMCLockdownPayloadProfile]")

        // The entity is built from the payload's app details, then given the home screen id and
        // the serialized profile.
        // serializedJson must not be null, because the non-null assertion below throws if it is.
        val serializedJson: String? = gsonHelper.toJson(lockdownProfilePayload.lockdownProfile)
        var mcLockdownAppDetailEntity = mcLockdownUtils.createAppEntity(lockdownProfilePayload.snapAppDetails,
            lockdownProfilePayload.homeScreenId, serializedJson)
        // The DAO helper gets the payload, the JSON and the entity together; the entity is read
        // back afterwards rather than trusted as passed.
        mcLockdownAppDetailDaoHelper.saveLockdownDetailWithJson(
            deviceId,
            lockdownProfilePayload,
            serializedJson!!,
            mcLockdownAppDetailEntity
        )

        // Reading back the stored row gives the install flag and version that decide the branch
        // below; a missing row ends the method after logging.
        mcLockdownAppDetailEntity = mcLockdownAppDetailDaoHelper.getLockdownAppDetail(deviceId) ?: run {
            Logger.logError("[MCLockdownHelper][saveMCLockdownPayloadProfile] MC Lockdown app entity is null")
            return
        }

        Logger.logDebug("[MCLockdownHelper][saveMCLockdownPayloadProfile] MC Lockdown app is already installed, switch lockdown screen")
        // Only a stored row with the same version and its installed flag set leads to a home
        // screen switch; for example payload version 2.0 against a stored, installed 2.0 sends the
        // message, while a stored 1.0 or an uninstalled 2.0 only logs and leaves the download to
        // the install path.
        if (lockdownProfilePayload.snapAppDetails.version.equals(
                mcLockdownAppDetailEntity.getAppVersion()
            ) && mcLockdownAppDetailEntity.isLockdownAppInstall()
        ) {
            // already installed
            val messageData: MutableMap<String, Any> = ConcurrentHashMap()
            // ConcurrentHashMap rejects null values, so this relies on homeScreenId having passed
            // the non-empty check in saveMCLockdownAppMetaData.
            messageData["deviceId"] = deviceId
            messageData["HOME_SCREEN_ID"] = lockdownProfilePayload.homeScreenId

            // Receivers get the device id and HOME_SCREEN_ID entries in the message data.
            messengerUtils.sendMessageWithData("SWITCH_LOCKDOWN_HOME_SCREEN", messageData)
            Logger.logDebug("[MCLockdownHelper][saveMCLockdownPayloadProfile] MC Lockdown app is already installed, switch lockdown screen")
        } else {
            Logger.logDebug("[MCLockdownHelper][saveMCLockdownPayloadProfile] MC Lockdown app is not installed or version mismatched. Entity is: $mcLockdownAppDetailEntity")
        }
    }

    /**
     * Reports error 785 with the failed_to_update_instance_id text to the MC lockdown-applied
     * failure callback; only called when the update was part of an install.
     */
    private fun handleUpdateInstanceIdFailure() {
        val aidlResponseError: AIDLResponseError = AidlResponseFactory.createErrorWithMessage(785,
                                                               context.getString(R.string.failed_to_update_instance_id))
        mcCallbacksHandler.sendMCLockdownAppliedFailureCallback(aidlResponseError)
    }

    /**
     * Method to update mc device name, instanceId to server.
     * If updation is successful then continue to other checks like check app exists or install app.
     * If there is an failure then send response to MC with failure
     *
     * @param snapAppDetails
     * @param deviceId
     */
    private fun updateMcInstanceBeforeDownloadLockdownApp(snapAppDetails: SnapAppDetails, deviceId: String) {
        // On invalid details every lockdown app for the device is deleted and app info refreshed.
        // The steps below are skipped after this cleanup.
        if (snapAppDetails.appGuid.isNullOrEmpty() || snapAppDetails.version.isNullOrEmpty() ||
            snapAppDetails.tenantGuid.isNullOrEmpty() || snapAppDetails.mcInstanceId.isNullOrEmpty() ||
            snapAppDetails.environmentGuid.isNullOrEmpty()
        ) {
            // After the cleanup below, the method returns without contacting the server or
            // downloading.
            Logger.logError("[MCLockdownHelper][updateMcInstanceBeforeDownloadLockdownApp] Invalid MC lockdown app details")
            // In case of Invalid MC lockdown app details, delete existing lockdown apps
            deleteMCLockdownAppsIfExists(deviceId)
            // App info is refreshed right after the deletion so it reflects the removed apps.
            mcLockdownUtils.refreshAppsInfo(deviceId)
            return
        }

        // If instance already updated to the server then execute rest of the lockdown steps
        if (appSharedPreferences.isMcInstanceIdUpdated(deviceId)) {
            // Once the id is marked updated, the stored id must equal the incoming one; for
            // example stored A and incoming B returns here with no download and no callback to MC.
            val savedMcInstanceId = appSharedPreferences.getMcInstanceId(deviceId)
            if (savedMcInstanceId.isNullOrEmpty() || (savedMcInstanceId != snapAppDetails.mcInstanceId)) {
                Logger.logError("[MCLockdownHelper][updateMcInstanceBeforeDownloadLockdownApp] Saved MC instance id is different from the" + "instance id received from the MC agent")
                return
            }

            Logger.logDebug("[MCLockdownHelper][updateMcInstanceBeforeDownloadLockdownApp] MC instance is already updated to server, save mc lockdown profile")
            // No server call is needed, so the flow goes straight to the entity check and
            // download.
            checkLockdownAppExistsAndDownload(snapAppDetails, deviceId)
        } else {
            // Without a recorded update the server must be reached first; offline, the download
            // failure path is used with code 792 and nothing is saved.
            if (globalSettingsManager.isInternetAvailable()) {
                // Passing true makes a successful update store the flag and id and continue to the
                // app check, and makes a failure notify MC.
                updateMCInstanceToServer(snapAppDetails, deviceId, snapAppDetails.mcInstanceId, true)
            } else {
                Logger.logError("[MCLockdownHelper][updateMcInstanceBeforeDownloadLockdownApp] Unable to update MC instance id to server, Internet not available")
                mcLockdownAppDownloader.handleDownloadFailure(792)
            }
        }
    }

    /**
     * Call this method in all such scenarios where we need to first update device name & mc instance id to server
     *
     * @param snapAppDetails
     * @param deviceId
     * @param mcInstanceId
     * @param shouldDownloadAppOnSuccess
     */
    private fun updateMCInstanceToServer(
        snapAppDetails: SnapAppDetails?, deviceId: String, mcInstanceId: String?, shouldDownloadAppOnSuccess: Boolean
    ) {
        // The callback turns the server response into either the success or failure handler, each
        // getting the same shouldDownloadAppOnSuccess value.
        val callback: NetworkCallback = object : NetworkCallback {
            override fun onSuccess(networkResponse: NetworkResponse) {
                handleUpdateMcInstanceToServerSuccess(networkResponse, snapAppDetails, shouldDownloadAppOnSuccess)
            }

            override fun onFailure(networkResponse: NetworkResponse) {
                handleUpdateMcInstanceToServerFailure(networkResponse, shouldDownloadAppOnSuccess)
            }
        }

        // The executor carries the instance id, device id and callback; the task wraps it together
        // with taskUtils.
        val updateMCInstanceTaskExecutor: UpdateMCInstanceTaskExecutor = UpdateMCInstanceTaskExecutor(mcInstanceId, deviceId, callback)
        val updateMCInstanceToServerTask: UpdateMCInstanceToServerTask = UpdateMCInstanceToServerTask(updateMCInstanceTaskExecutor, taskUtils)
        try {
            // doInBackground is called directly here rather than queued through taskPoolManager.
            updateMCInstanceToServerTask.doInBackground()
        } catch (e: IllegalAccessException) {
            Logger.logException("[MCLockdownHelper][updateMCInstanceToServer] exception occurred while updating mc instance to server", e)
        } catch (e: InstantiationException) {
            Logger.logException("[MCLockdownHelper][updateMCInstanceToServer] exception occurred while updating mc instance to server", e)
        }
    }

    /**
     * Extract necessary fields from the [NetworkResponse], like error code & message, and log them.
     * If requested, inform MC that the mc instance id could not be updated.
     *
     * @param networkResponse
     * @param shouldDownloadAppOnSuccess
     */
    fun handleUpdateMcInstanceToServerFailure(networkResponse: NetworkResponse, shouldDownloadAppOnSuccess: Boolean) {
        // Parses the body for an error, logs error 841 with fixed text, any other error with its
        // message, and a missing error or body with generic text, then notifies MC only when the
        // call was part of an install.
        Logger.logDebug("[MCLockdownHelper][handleUpdateMcInstanceToServerFailure]")
        // fromJson may give null, which the safe call below sends to the generic log branch.
        val updateMcInstanceToServerResponse: UpdateMCInstanceToServerResponse? =
            gsonHelper.fromJson(networkResponse.body, UpdateMCInstanceToServerResponse::class.java)

        if (null != updateMcInstanceToServerResponse?.error) {
            if (841 == updateMcInstanceToServerResponse.error.code) {
                Logger.logError("[MCLockdownHelper][handleUpdateMcInstanceToServerFailure] Failed to update Mc instance id on server, " + "Invalid MC Instance ID")
            } else {
                Logger.logError("[MCLockdownHelper][handleUpdateMcInstanceToServerFailure] Failed to update Mc instance id on server, " + updateMcInstanceToServerResponse.error.message)
            }
        } else {
            Logger.logError("[MCLockdownHelper][handleUpdateMcInstanceToServerFailure] Failed to update Mc instance id on server")
        }

        // updateDeviceName passes false, so its failures are only logged and never reach the MC
        // callback.
        if (shouldDownloadAppOnSuccess) {
            handleUpdateInstanceIdFailure()
        }
    }


    /**
     * Perform the necessary steps when mc instance id updation to the server success.
     *
     * @param networkResponse
     * @param snapAppDetails
     * @param shouldDownloadAppOnSuccess
     */
    fun handleUpdateMcInstanceToServerSuccess(
        networkResponse: NetworkResponse, snapAppDetails: SnapAppDetails?, shouldDownloadAppOnSuccess: Boolean
    ) {
        // A network-level success is checked again here: only a parsed body with isSuccess true
        // counts, otherwise the error branches mirror the failure handler.
        Logger.logDebug("[MCLockdownHelper][handleUpdateMcInstanceToServerSuccess] ")
        val updateMcInstanceToServerResponse: UpdateMCInstanceToServerResponse? =
            gsonHelper.fromJson(networkResponse.body, UpdateMCInstanceToServerResponse::class.java)

        // A null body parse or isSuccess false falls through to the error branches.
        if (updateMcInstanceToServerResponse?.isSuccess == true) {
            Logger.logDebug("[MCLockdownHelper][handleUpdateMcInstanceToServerSuccess] Mc instance id updated on server successfully")

            // Only the install path records anything; an updateDeviceName call with false stores
            // no flag or id.
            if (shouldDownloadAppOnSuccess) {
                // The device id comes from the request info, not from a parameter, so it is the id
                // the request was built with.
                appSharedPreferences.setMcInstanceIdUpdated(networkResponse.requestInfo.deviceId, true)
                if (snapAppDetails != null) {
                    // The stored id is what updateMcInstanceBeforeDownloadLockdownApp compares
                    // against on later installs.
                    appSharedPreferences.setMcInstanceId(networkResponse.requestInfo.deviceId, snapAppDetails.mcInstanceId)
                    // Continues the install flow that was waiting for the server update.
                    checkLockdownAppExistsAndDownload(snapAppDetails, networkResponse.requestInfo.deviceId)
                } else {
                    Logger.logDebug("[MCLockdownHelper][handleUpdateMcInstanceToServerSuccess] Lockdown profile payload is null, unable to process lockdown profile")
                }
            }
        } else if (updateMcInstanceToServerResponse?.error != null) {
            if (841 == updateMcInstanceToServerResponse.error.code) {
                Logger.logError("[MCLockdownHelper][handleUpdateMcInstanceToServerSuccess] Failed to update Mc instance id on server, " + "Invalid MC Instance ID")
            } else {
                Logger.logError("[MCLockdownHelper][handleUpdateMcInstanceToServerSuccess] Failed to update Mc instance id on server, " + updateMcInstanceToServerResponse.error.message)
            }
            if (shouldDownloadAppOnSuccess) {
                handleUpdateInstanceIdFailure()
                return
            }
        } else {
            // Neither isSuccess nor an error was present, so this is reported as a failure too.
            Logger.logError("[MCLockdownHelper][handleUpdateMcInstanceToServerSuccess] Failed to update Mc instance id on server")
            if (shouldDownloadAppOnSuccess) {
                handleUpdateInstanceIdFailure()
            }
        }
    }

    /**
     * Register listener for lockdown installation callback
     *
     * @param lockdownAppliedCallback
     */
    @Throws(RemoteException::class)
    fun registerLockdownInstallListener(lockdownAppliedCallback: MCLockdownAppliedCallback?) {
        // Stores the callback in the shared AidlCallbackManager; null is accepted and stored as
        // given.
        AidlCallbackManager.INSTANCE.setMcLockdownAppliedCallback(lockdownAppliedCallback)
    }

    /**
     * Register listener for lockdown revocation callback
     *
     * @param snapAgentEnrolledCallback
     */
    @Throws(RemoteException::class)
    fun registerLockdownRevokeListener(snapAgentEnrolledCallback: SnapAgentEnrolledCallback?) {
        // Stores the enrollment callback in the shared manager in the same way; null is passed
        // through.
        AidlCallbackManager.INSTANCE.setSnapAgentEnrollmentCallback(snapAgentEnrolledCallback)
    }

    /**
     * Register listener for get Snap app install callback
     *
     * @param snapAppInstallCallback
     */
    @Throws(RemoteException::class)
    fun handleSnapAppInstallListener(snapAppInstallCallback: SnapAppInstallCallback?) {
        // Logs whether the incoming callback is null before storing it.
        Logger.logDebug("[MCLockdownHelper][handleSnapAppInstallListener] callback is null " + (snapAppInstallCallback == null))
        AidlCallbackManager.INSTANCE.setSnapAppInstalledCallback(snapAppInstallCallback)
    }

    /**
     * Method to install Lockdown profile
     *
     * @param snapAppDetails
     */
    fun installLockdownProfile(snapAppDetails: SnapAppDetails) {
        // Nothing is returned to MC from here; failures only log, and the outcome is reported
        // later through the stored callbacks.
        Logger.logDebug("[MCLockdownHelper][installLockdownProfile] snapAppDetails: $snapAppDetails")

        // Check validations like Snap installed, snap active & snap tenant
        val aidlResponse: AIDLResponse = mcLockdownUtils.validateAIDLInitialChecksUsingTenantId(snapAppDetails.tenantGuid)
        // Both the device id and the tenant-based validation are required before anything is
        // queued.
        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()
        if (deviceId.isNullOrEmpty() || !aidlResponse.isSuccess) {
            Logger.logError("[MCLockdownHelper][installLockdownProfile] MC managed Snap agent is not enrolled or validation failed, unable to process further")
            return
        }

        // The task closes apps first and then runs the install flow in the background.
        val installLockdownProfileTask = InstallLockdownProfileTask(snapAppDetails, deviceId)
        try {
            val updateTaskGroup: TaskGroup? =
                taskPoolManager.getTaskGroup(deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE")
            // The size is read only for the log; a missing group logs 0.
            Logger.logDebug("[MCLockdownHelper][installLockdownProfile] Adding InstallLockdownProfileTask in taskPoolManager with current size: " + (updateTaskGroup?.tasks?.size ?: 0))
            // Queued in the device's sequential group, so it waits for any earlier save or revoke
            // for the same device.
            taskPoolManager.addTask(deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE",
                              installLockdownProfileTask,
                              SequentialTaskGroup::class.java)
        } catch (e: IllegalAccessException) {
            Logger.logException("[MCLockdownHelper][installLockdownProfile] exception occurred while installing lockdown profile", e)
        } catch (e: Exception) {
            Logger.logException("[MCLockdownHelper][installLockdownProfile] exception occurred while installing lockdown profile", e)
        }
    }

    private fun registerMessageSubscriber() {
        // Every message is forwarded; onPostAppInstallation does all the filtering.
        messageSubscriber = MessageSubscriber { message -> onPostAppInstallation(message) }
    }

    /**
     * Clears the download marker only for a POST_APP_INSTALLATION message with status
     * APP_INSTALL_SUCCESS or APP_INSTALL_FAILED whose appVersion equals the marker; for example
     * marker 3.1 and a message for 3.0 leave 3.1 in place.
     */
    private fun onPostAppInstallation(message: Message) {
        if ("POST_APP_INSTALLATION" == message.name) {
            val commandStatus: String? = message.getData("status") as String?
            if ("APP_INSTALL_SUCCESS" == commandStatus || "APP_INSTALL_FAILED" == commandStatus) {
                // For these two statuses the appVersion data must be a non-null String, since the
                // cast throws otherwise.
                val version = message.getData("appVersion") as String
                if (inProgressAppVersion != null && version == inProgressAppVersion) {
                    Logger.logDebug("[MCLockdownHelper][addMessageSubscriber] commandStatus: $commandStatus version $version")
                    inProgressAppVersion = null
                }
            }
        }
    }

    /**
     * Method to check if Lockdown is applied or removed Snap agent on MC
     *
     * @return IsMCLockdownAppliedResponse
     */
    fun isMCLockdownApplied(): IsMCLockdownAppliedResponse {
        //Check validations like Snap installed, snap active and snap tenant
        val aidlResponse: AIDLResponse = mcLockdownUtils.validateAIDLInitialChecks()

        // Filled either with the enrollment and applied flags or with the validation error, never
        // both.
        val isMCLockdownAppliedResponse = IsMCLockdownAppliedResponse()

        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()
        // A device id plus passing validation mark the agent enrolled; the applied flag then comes
        // straight from preferences.
        if (!deviceId.isNullOrEmpty() && aidlResponse.isSuccess) {
            isMCLockdownAppliedResponse.isSnapAgentEnrolled = true

            val isLockdownApplied: Boolean = appSharedPreferences.isLockdownApplied(deviceId)
            isMCLockdownAppliedResponse.isLockdownApplied = isLockdownApplied
            return isMCLockdownAppliedResponse
        }

        // When validation passed but the device id is missing, the copied error is whatever
        // validation returned, which may be null.
        Logger.logError(
            "[MCLockdownHelper][isMCLockdownApplied] MC managed Snap agent is not enrolled or validation failed, unable to process further. " + "Sending response to MC with errorCode: " + aidlResponse.error?.errorCode + " and errorMessage: " + aidlResponse.error?.errorMessage
        )

        isMCLockdownAppliedResponse.error = aidlResponse.error
        return isMCLockdownAppliedResponse
    }

    /**
     * Method to check whether or not Snap Agent is enrolled to MCP.
     */
    fun isMCManagedSnapAgentEnrolled(): Boolean {
        // Delegates to mcLockdownUtils and only adds a debug log.
        val isMCManagedSnapAgentEnrolled: Boolean = mcLockdownUtils.isMCManagedSnapAgentEnrolled()
        Logger.logDebug("[MCLockdownHelper][isMCManagedSnapAgentEnrolled] isMCManagedSnapAgentEnrolled: $isMCManagedSnapAgentEnrolled")
        return isMCManagedSnapAgentEnrolled
    }

    /**
     * Method to check if a particular SNAP app is installed as part of the Lockdown profile
     *
     * @param appGuid
     * @param appVersion
     */
    suspend fun isSnapAppInstalled(appGuid: String?,appVersion:String?): IsSnapAppInstalledResponse {
        //Check validations like Snap installed, snap active and snap tenant
        val aidlResponse: AIDLResponse = mcLockdownUtils.validateAIDLInitialChecks()

        // Same validation and device check as isMCLockdownApplied; on failure the validation error
        // is returned and no DAO query runs.
        val isSnapAppInstalledResponse = IsSnapAppInstalledResponse()

        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()
        if (!deviceId.isNullOrEmpty() && aidlResponse.isSuccess) {
            isSnapAppInstalledResponse.isSnapAgentEnrolled = true
            // The DAO queries run on Dispatchers.IO, so callers suspend until the lookup finishes.
            return withContext(Dispatchers.IO) {
                // A null or empty version matches any version of the app guid, while a given
                // version must match too; for example appVersion "" uses hasAppWithGuid.
                if (appVersion.isNullOrEmpty()) {
                    isSnapAppInstalledResponse.isSnapAppInstalled = appConfigDao.hasAppWithGuid(deviceId, appGuid)
                } else {
                    isSnapAppInstalledResponse.isSnapAppInstalled = appConfigDao.hasAppWithGuidAndVersion(deviceId, appGuid, appVersion)
                }
                return@withContext isSnapAppInstalledResponse
            }
        }

        // Reached only when the device id or validation check failed.
        Logger.logError(
            "[MCLockdownHelper][isSnapAppInstalled] MC managed Snap agent is not enrolled or " + "validation failed, unable to process further " + "Sending response to MC with errorCode: " + aidlResponse.error?.errorCode + " and errorMessage: " + aidlResponse.error?.errorMessage
        )

        isSnapAppInstalledResponse.error = aidlResponse.error
        return isSnapAppInstalledResponse
    }

    /**
     * Method to get the instance of Snap application info for a particular Snap application,
     * which is part of the Lockdown profile
     *
     * @param appGuid
     */
    suspend fun getSnapApplicationInfo(appGuid: String?): SnapAppDetails? {
        // Check validations like Snap installed, snap active and snap tenant
        val aidlResponse: AIDLResponse = mcLockdownUtils.validateAIDLInitialChecks()

        // Returns null both for a failed check and for an app guid with no stored config, so
        // callers cannot tell the two apart.
        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()
        if (deviceId.isNullOrEmpty() || !aidlResponse.isSuccess) {
            Logger.logError("[MCLockdownHelper][isSnapAppInstalled] MC managed Snap agent is not enrolled or validation failed, unable to process further")
            return null
        }

        return withContext(Dispatchers.IO) {
            // The query runs on Dispatchers.IO; no row for the guid gives null.
            val appConfigInfo: AppConfigInfo = appConfigDao.getAppDetailByGuid(deviceId, appGuid) ?: return@withContext null
            // Built from the stored config row, except that the tenant guid comes from preferences
            // and the fourth argument from mcLockdownUtils.getVersion(); the build number is
            // converted to a String.
            return@withContext SnapAppDetails(
                appConfigInfo.appGuid,
                appSharedPreferences.getTenantGuid(deviceId),
                appConfigInfo.envGuid,
                mcLockdownUtils.getVersion(),
                appConfigInfo.version,
                appConfigInfo.appName,
                appConfigInfo.buildNumber.toString(),
                appConfigInfo.appSignature
            )
        }
    }

    /**
     * Handle set lockdown profile metadata payload from MC
     *
     * @param lockdownProfilePayload
     */
    fun handleMCLockdownAppMetaData(lockdownProfilePayload: LockdownProfilePayload?): AIDLResponse {
        // Check validations like Snap installed, snap active and snap tenant
        Logger.logDebug("HOMESCREEN [MCLockdownHelper][handleMCLockdownAppMetaData] homeScreenId " + lockdownProfilePayload?.homeScreenId)
        // Rejects a missing payload first, then checks the agent using the payload's own tenant
        // guid, then hands over to field validation and queuing.
        Logger.logDebug("[MCLockdownHelper][handleMCLockdownAppMetaData] lockdownProfilePayload: $lockdownProfilePayload")

        // A null payload and a payload without app details are both answered with error 773.
        if (lockdownProfilePayload?.snapAppDetails == null) {
            Logger.logError(
                "[MCLockdownHelper][handleMCLockdownAppMetaData] Lockdown profile payload is null, unable to process further.                                  Sending response to MC with errorCode: 773 and errorMessage: ${context.getString(R.string
                    .lockdown_profile_payload_is_null)}"
            )
            return AidlResponseFactory.createFailureResponse(773,
                                         context.getString(R.string.lockdown_profile_payload_is_null))
        }

        // Validation uses the tenant guid from the payload, so a payload for a different tenant
        // fails here.
        val aidlResponse: AIDLResponse = mcLockdownUtils.validateAIDLInitialChecksUsingTenantId(lockdownProfilePayload.snapAppDetails.tenantGuid)
        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()

        // The validation response is returned to MC as it is.
        if (deviceId.isNullOrEmpty() || !aidlResponse.isSuccess) {
            Logger.logError(
                "[MCLockdownHelper][handleMCLockdownAppMetaData] MC managed Snap agent is not enrolled or " + "validation failed, unable to process further. " + "Sending response to MC with errorCode: " + aidlResponse.error?.errorCode + " and errorMessage: " + aidlResponse.error?.errorMessage
            )
            return aidlResponse
        }

        // The remaining field checks and queuing happen there; its response is returned to MC.
        return saveMCLockdownAppMetaData(lockdownProfilePayload, deviceId)
    }

    /**
     * Checks whether the lockdown app is already installed, otherwise starts its download
     *
     * @param snapAppDetails
     * @param deviceId
     */
    private fun checkLockdownAppExistsAndDownload(snapAppDetails: SnapAppDetails, deviceId: String) {
        // Starts a download in every case except one: the stored entity has the same version, is
        // marked installed, has non-empty app and environment ids, and its app config parses; then
        // only the schema advertise runs.
        Logger.logDebug("[MCLockdownHelper][checkLockdownAppExistsAndDownload] ")

        // No stored entity means nothing is installed for the device, so the download path runs.
        val mcLockdownAppDetailEntity: McLockdownAppDetailEntity = mcLockdownAppDetailDaoHelper.getLockdownAppDetail(deviceId) ?: run {
            Logger.logDebug("[MCLockdownHelper][checkLockdownAppExistsAndDownload] mcLockdownAppDetailEntity is null, means lockdown app with appGuid " + snapAppDetails.appGuid + " is not installed")
            checkAndDownloadAppIfNotDownloading(deviceId, snapAppDetails)
            return
        }

        // Equal versions can still lead to a download when the install is incomplete; a different
        // version always leads to one.
        if (snapAppDetails.version == mcLockdownAppDetailEntity.getAppVersion()) {
            // same lockdown app version
            if (mcLockdownAppDetailEntity.isLockdownAppInstall() && !mcLockdownAppDetailEntity.getAppId().isNullOrEmpty() && !mcLockdownAppDetailEntity.getEnvironmentId()
                    .isNullOrEmpty()
            ) {
                var appDetailInfo: AppDetailInfo? = null
                try {
                    // The stored app id is turned into an Int for the config path; a non-numeric
                    // id throws NumberFormatException, which the DatabaseException catch below
                    // does not handle.
                    appDetailInfo = gsonHelper.parseJson(
                        storageHelper.getAppConfigPath(
                            deviceId,
                            mcLockdownAppDetailEntity.getAppId().toInt(),
                            mcLockdownAppDetailEntity.getEnvironmentId()
                        ), AppDetailInfo::class.java
                    )
                    // A stored entity without a readable config is treated as not installed.
                    if (appDetailInfo == null) {
                        Logger.logDebug("[MCLockdownHelper][checkLockdownAppExistsAndDownload] appDetailInfo is null")
                        checkAndDownloadAppIfNotDownloading(deviceId, snapAppDetails)
                        return
                    }
                    // A full install already exists, so only the schema work is queued and no
                    // download starts.
                    advertiseLockdownSchemaEvent()
                    Logger.logDebug("[MCLockdownHelper][checkLockdownAppExistsAndDownload] MC Lockdown app with appGuid: " + snapAppDetails.appGuid + " is already installed")
                } catch (e: DatabaseException) {
                    Logger.logError("[MCLockdownHelper][checkLockdownAppExistsAndDownload] Exception occurred while fetching appDetailInfo")
                    inProgressAppVersion = null
                }
            } else {
                // The row exists but the app is not installed, so the download path decides
                // whether a download is already running.
                Logger.logDebug("[MCLockdownHelper][checkLockdownAppExistsAndDownload] lockdown app detail is in DB but not install, either setMCLockdownAppMetaData API already executed or download is in progress and got another installLockdownProfile call")
                checkAndDownloadAppIfNotDownloading(deviceId, snapAppDetails)
                return
            }
        } else {
            // The default delete flag makes the download path remove rows and apps of other
            // versions before downloading this one.
            Logger.logDebug("[MCLockdownHelper][checkLockdownAppExistsAndDownload] other lockdown app is install, delete it & install new app")
            checkAndDownloadAppIfNotDownloading(deviceId, snapAppDetails)
            return
        }
    }

    /**
     * Method to advertise lockdown schema to take immediate actions on lockdown app detail
     */
    private fun advertiseLockdownSchemaEvent() {
        // Queues the enqueueIxlaVexSchema work with the application context; no state in this
        // class changes.
        Logger.logDebug("[MCLockdownHelper][advertiseLockdownSchemaEvent] Advertise Lockdown app schema when same lockdown profile installed")
        workManagerHelper.enqueueIxlaVexSchema(context)
    }

    /**
     * Starts at most one download at a time across the whole process: only when
     * inProgressAppVersion is null does it set the marker, optionally prune other versions, save
     * the entity and download.
     */
    private fun checkAndDownloadAppIfNotDownloading(
        deviceId: String,
        snapAppDetails: SnapAppDetails,
        shouldDeleteExistingApp: Boolean = true
    ) {
        // The marker is read once so the null test and the contains test below see the same value.
        val currentInProgressAppVersion = inProgressAppVersion
        if (currentInProgressAppVersion == null) {
            // Set before any other step, so a repeat call during this download takes the else
            // branch instead of starting a second one.
            inProgressAppVersion = snapAppDetails.version

            // keepOnlyLatestMCLockdownEntity passes false because it has already pruned app
            // configs of other versions itself.
            if (shouldDeleteExistingApp) {
                // First delete all app except current release version
                deleteLockdownAppDetailsExceptVersion(deviceId, snapAppDetails.version)
            }

            // First save entry in DB then only start app download
            saveMCLockdownAppDetailInDB(deviceId, snapAppDetails)
            // The entity saved on the line above exists before the download begins.
            downloadMCLockdownApp(snapAppDetails, deviceId)
        } else {
            // System should NOT reach here
            if (currentInProgressAppVersion.contains(snapAppDetails.version)) {
                Logger.logDebug("[MCLockdownHelper][checkAndDownloadAppIfNotDownloading] MC lockdown app download is in progress, home screen is already updated in DB, skipping download again")
            } else {
                Logger.logError("[MCLockdownHelper][checkAndDownloadAppIfNotDownloading] Please take necessary action as this log is not expected")
            }
        }
    }

    /**
     * Method to delete all app details available in DB and related entries, except the given version
     *
     * @param deviceId
     * @param version
     */
    private fun deleteAppConfigsExceptVersion(deviceId: String, version: String) {
        // Deletes every stored app config of the device whose version differs from the given one;
        // for example versions 1.0 and 2.0 with version 2.0 kept delete only 1.0.
        val appDetailInfoList = appConfigDao.getAppDetailsList(deviceId)
        for (appDetailInfo in appDetailInfoList) {
            if (version == appDetailInfo.version) {
                continue
            }
            // appId is converted with toInt, so a non-numeric id throws out of the loop.
            val appId = appDetailInfo.appId
            deleteHandler.deleteApp(
                appId.toInt(), appDetailInfo.environmentId, appDetailInfo.version, appDetailInfo.deviceId
            )
        }
    }

    /**
     * Method to delete all app details available in DB and related entries
     *
     * @param deviceId
     */
    private fun deleteAppConfigs(deviceId: String) {
        // Same as the method above but with no version kept, so every stored app config of the
        // device is deleted.
        val appDetailInfoList = appConfigDao.getAppDetailsList(deviceId)
        for (appDetailInfo in appDetailInfoList) {
            val appId = appDetailInfo.appId
            deleteHandler.deleteApp(
                appId.toInt(), appDetailInfo.environmentId, appDetailInfo.version, appDetailInfo.deviceId
            )
        }
    }

    /**
     * Method to delete all records except the current app version
     *
     * @param deviceId
     * @param version
     */
    private fun deleteLockdownAppDetailsExceptVersion(deviceId: String, version: String) {
        // Lockdown entity rows of other versions are deleted before the matching app configs.
        Logger.logDebug("[MCLockdownHelper][deleteMCLockdownAppDetailTableExceptGivenVersion] Begins")
        mcLockdownAppDetailDaoHelper.deleteLockdownAppDetailsExceptVersion(deviceId, version)
        deleteAppConfigsExceptVersion(deviceId, version)
        Logger.logDebug("[MCLockdownHelper][deleteMCLockdownAppDetailTableExceptGivenVersion] End")
    }

    /**
     * Delete all old stuff for the given device.
     * This includes McLockdownAppDetailEntity & their assets
     *
     * @param deviceId
     */
    private fun deleteMCLockdownAppsIfExists(deviceId: String) {
        // Used on revoke, on invalid install details and through the companion; entity rows go
        // first, then every app config of the device.
        Logger.logDebug("[MCLockdownHelper][deleteMCLockdownAppsIfExists] Begins")
        mcLockdownAppDetailDaoHelper.deleteAllForDevice(deviceId)
        deleteAppConfigs(deviceId)
        Logger.logDebug("[MCLockdownHelper][deleteMCLockdownAppsIfExists] End")
    }

    /**
     * Method to download Mc Lockdown App
     *
     * @param snapAppDetails
     * @param deviceId
     */
    private fun downloadMCLockdownApp(snapAppDetails: SnapAppDetails, deviceId: String) {
        // The download only starts online; offline it clears the marker so a later request can
        // retry, and reports failure code 792.
        Logger.logDebug("[MCLockdownHelper][downloadMCLockdownApp]")

        // Enqueue download mc lockdown app task, based on internet availability
        if (globalSettingsManager.isInternetAvailable()) {
            // The downloader takes over from here and its results come back through
            // POST_APP_INSTALLATION messages that clear the marker.
            mcLockdownAppDownloader.initiateDownload(snapAppDetails, deviceId)
        } else {
            Logger.logError("[MCLockdownHelper][downloadMCLockdownApp] Unable to download MC lockdown app, Internet not available")
            inProgressAppVersion = null
            mcLockdownAppDownloader.handleDownloadFailure(792)
        }
    }

    /**
     * This method checks any other lockdown app is available or not, if yes then
     * remove complete app and install new coming app from install lockdown profile
     *
     * @param deviceId
     * @param appId
     * @param environmentId
     * @param appGuid
     * @param environmentGuid
     * @param version
     */
    fun keepOnlyLatestMCLockdownEntity(
        deviceId: String,
        appId: String,
        environmentId: String,
        appGuid: String,
        environmentGuid: String,
        version: String
    ) {
        // With no download running, it prunes app configs down to the stored entity's version and
        // restarts that download; during a download of this version it does nothing; during a
        // download of another version it deletes the given app and its entity row.
        Logger.logDebug("[MCLockdownHelper][keepOnlyLatestMCLockdownEntity]")
        if (inProgressAppVersion == null) {
            Logger.logDebug("[MCLockdownHelper][keepOnlyLatestMCLockdownEntity] inProgressAppVersion: " + inProgressAppVersion)
            // No entity for the device means no version is worth keeping, so every app config is
            // deleted.
            val mcLockdownAppDetailEntity: McLockdownAppDetailEntity = mcLockdownAppDetailDaoHelper.getLockdownAppDetailByDevice(deviceId)
                ?: run {
                    Logger.logDebug("[MCLockdownHelper][keepOnlyLatestMCLockdownEntity] Entity is null")
                    deleteAppConfigs(deviceId)
                    return
                }
            Logger.logDebug("[MCLockdownHelper][keepOnlyLatestMCLockdownEntity] Entity is not null")
            deleteAppConfigsExceptVersion(deviceId, mcLockdownAppDetailEntity.getAppVersion())
            // The marker is null in this branch, so this call does set it and start the download,
            // but without deleting lockdown rows.
            checkAndDownloadAppIfNotDownloading(deviceId, mcLockdownUtils.toSnapAppDetails(mcLockdownAppDetailEntity), false)
            return
        } else if (inProgressAppVersion == version) {
            Logger.logDebug("[MCLockdownHelper][keepOnlyLatestMCLockdownEntity] Same app version app is installing, do nothing")
            return
        } else {
            // Another version is downloading; for example marker 2.0 and a call for 1.0 deletes
            // the 1.0 entity row and app.
            Logger.logDebug("[MCLockdownHelper][keepOnlyLatestMCLockdownEntity] inProgressAppVersion is: $inProgressAppVersion Deleting app with appGuid: $appGuid")
            mcLockdownAppDetailDaoHelper.deleteLockdownAppDetail(deviceId, appGuid, environmentGuid)
            // appId must parse as an Int here as well.
            deleteHandler.deleteApp(appId.toInt(), environmentId, version, deviceId)
        }
    }

    /**
     * create & send a xt trigger event
     *
     * @param event
     * @param appVersionId
     * @param homeScreenId
     */
    fun sendXtEvent(event: String?, appVersionId: String?, homeScreenId: String?) {
        // Passes the three values straight to xtEventHelper.lockdownEvent.
        xtEventHelper.lockdownEvent(event, appVersionId, homeScreenId)
    }

    /**
     * Method to revoke mc lockdown app
     */
    fun revokeMCLockdown() {
        // Only queues the work; the actual removal runs in RevokeLockdownTask in the device's
        // sequential group.
        Logger.logDebug("[MCLockdownHelper][revokeMCLockdown]")

        val deviceId = mcLockdownUtils.getMCManagedDeviceId()
        // Without an MC managed device id nothing is queued and nothing is reported back.
        if (deviceId.isNullOrEmpty()) {
            Logger.logDebug("[MCLockdownHelper][revokeMCLockdown] DeviceId is null or empty, unable to proceed further")
            return
        }

        val revokeLockdownTask = RevokeLockdownTask(deviceId)
        try {
            val updateTaskGroup: TaskGroup? =
                taskPoolManager.getTaskGroup(deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE")
            Logger.logDebug("[MCLockdownHelper][revokeMCLockdown] Adding RevokeLockdownTask in taskPoolManager with current size: " + (updateTaskGroup?.tasks?.size ?: 0))
            // Queued behind any install or save already waiting for the same device.
            taskPoolManager.addTask(deviceId + "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE",
                              revokeLockdownTask,
                              SequentialTaskGroup::class.java)
        } catch (e: IllegalAccessException) {
            Logger.logException("[MCLockdownHelper][revokeMCLockdown] exception occurred while revoking lockdown profile", e)
        } catch (e: Exception) {
            Logger.logException("[MCLockdownHelper][revokeMCLockdown] exception occurred while revoking lockdown profile", e)
        }
    }

    /**
     * Unenroll the MC managed Snap agent: logs the unenroll event and schedules the unenroll tenant request.
     */
    fun unEnrollSnapAgent() {
        // Logs the unenroll event and schedules the request; no local data is deleted here.
        Logger.logDebug("[MCLockdownHelper][unEnrollSnapAgent]")

        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()
        if (deviceId.isNullOrEmpty()) {
            Logger.logError("[MCLockdownHelper][unenrollSnapAgent] MC managed Snap agent is not enrolled")
            return
        }

        val tenantId: String? = appSharedPreferences.getTenantId(deviceId).toString()
        // The tenant guid must be stored for the device, since the non-null assertion at the
        // schedule call throws otherwise.
        val tenantGuid: String? = appSharedPreferences.getTenantGuid(deviceId)

        // The event is saved before the request is scheduled.
        logDeviceUnenrolled(tenantId!!)
        // The UNENROLL_TENANT request is scheduled with the device id, tenant guid and tenant id.
        workManagerHelper.scheduleRequest(context, deviceId, tenantGuid!!, tenantId, "UNENROLL_TENANT", false, true)
    }

    /**
     * Method to update device name and mc instance id to server.
     */
    fun updateDeviceName(shouldValidate: Boolean) {
        // Resends the stored instance id so the server gets the current device name, without
        // touching the install flow.
        Logger.logDebug("[MCLockdownHelper][updateDeviceName] ")

        val deviceId: String? = mcLockdownUtils.getMCManagedDeviceId()
        if (deviceId.isNullOrEmpty()) {
            Logger.logError("[MCLockdownHelper][updateDeviceName] MC managed Snap agent is not enrolled, unable to process further")
            return
        }

        // shouldValidate false skips the agent checks and only needs a device id.
        if (shouldValidate) {
            val aidlResponse: AIDLResponse = mcLockdownUtils.validateAIDLInitialChecks()
            if (!aidlResponse.isSuccess) {
                Logger.logError("[MCLockdownHelper][updateDeviceName] Validation failed, unable to process further")
                return
            }
        }

        // The stored instance id may be null, and it is passed on as it is.
        val mcInstanceId: String? = appSharedPreferences.getMcInstanceId(deviceId)
        if (globalSettingsManager.isInternetAvailable()) {
            // Null details and false mean success stores nothing and starts no download, and
            // failure only logs.
            updateMCInstanceToServer(null, deviceId, mcInstanceId, false)
        } else {
            Logger.logError("[MCLockdownHelper][updateDeviceName] Unable to update MC device name to server, Internet not available")
        }
    }

    /**
     * State here is shared by every helper instance and every device in the process.
     */
    companion object {
        var activeAppPackageId: String = ""

        // Used to track in progress version , if null means no download is in progress
        var inProgressAppVersion: String? = null;

        /**
         * For MCLockdownAppDownloader, which has no helper of its own: the injector's helper deletes
         * the lockdown apps of deviceId, or of the MC managed device when deviceId is null.
         */
        fun deleteMCLockdownAppsIfExists(deviceId: String?) {
            // The helper comes from ServiceLocator and the cast throws if another type is
            // returned; a null deviceId falls back to the MC managed device, and when that is null
            // too nothing is deleted.
            val helper = ServiceLocator.getService(MCLockdownHelper::class.java) as MCLockdownHelper
            (deviceId ?: helper.mcLockdownUtils.getMCManagedDeviceId())?.let { helper.deleteMCLockdownAppsIfExists(it) }
        }
    }
}
