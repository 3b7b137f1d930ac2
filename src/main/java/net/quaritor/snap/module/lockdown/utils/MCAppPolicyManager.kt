/*
 * Receives app policy lists from the MC side over AIDL, merges them, stores them per managed
 * device, and keeps the device's installed apps in line with them. The public saveSnapAppPolicies
 * validates the caller, merges the enabled and disabled lists, and then either deletes everything
 * (empty result), rejects the call, syncs the MC instance id with the server first, or saves the
 * policies straight away. Saving deletes installed apps that no policy names and starts a
 * debounced catalogue sync, or sends failure callbacks when offline. When a catalogue sync is
 * already running, the isAppSyncRequired flag defers the work until a CATALOG_UPDATE_COMPLETE
 * message arrives. The server instance-id update runs as a pooled task whose network callbacks
 * re-enter this class.
 */
package net.quaritor.snap.module.lockdown.utils

import catalogue.CatalogueController
import apps.AppInfo
import messaging.Message
import messaging.MessageSubscriber
import messaging.MessengerUtils
import android.content.Context
import app.handlers.DeleteAppHandler
import app.miterex.UpdateMCInstanceToServerResponse
import app.miterex.UpdateMCInstanceToServerResponseError
import app.network.NetworkResponse
import app.update.UpdateMCInstanceTaskExecutor
import app.update.UpdateMCInstanceToServerTask
import com.google.inject.Inject
import preferences.AppSharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.quaritor.snap.R
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.database.MCAppPolicyDao
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.InstalledSnapAppsResponse
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.module.taskmanager.InterruptionChecker
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogData
import net.quaritor.snap.utils.AppType
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.WorkScheduler
import net.quaritor.snap.utils.Logger.logDebug
import net.quaritor.snap.utils.Logger.logError
import net.quaritor.snap.utils.Logger.logException

/**
 * Each instance registers its own message listener on construction, so every instance created
 * reacts to CATALOG_UPDATE_COMPLETE on its own.
 */
class MCAppPolicyManager {

    @Inject
    private lateinit var mcAppPolicyDao: MCAppPolicyDao

    @Inject
    private lateinit var appConfigDao: AppConfigDao

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var catalogueController: CatalogueController

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var deleteHandler: DeleteAppHandler

    @Inject
    private lateinit var mcLockdownUtils: MCLockdownUtils

    @Inject
    private lateinit var mcCallbacksHandler: MCCallbacksHandler

    @Inject
    private lateinit var globalSettingsManager: GlobalSettingsManager

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var workManagerHelper: WorkScheduler

    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    @Inject
    private lateinit var taskUtils: InterruptionChecker

    @Inject
    private lateinit var deviceCatalogData: DeviceCatalogData

    /**
     * Set when a save or a debounced sync finds a catalogue sync already running; read and cleared
     * only in handleAppPolicySyncIfRequired, which runs after the running sync reports completion.
     */
    private var isAppSyncRequired = false

    /**
     * Holds the pending debounced catalogue sync so a newer call can cancel it; null until the
     * first call.
     */
    private var debounceJob: Job? = null
    /**
     * Debounced sync jobs run on the Default dispatcher, so isAppSyncRequired can be written from
     * there as well as from the caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Debounce window of 15 seconds, measured from the most recent handleCatalogueSyncWithDebounce
     * call.
     */
    private val debounceMillis = 15_000L

    /**
     * Declared above the init block on purpose: Kotlin runs property initializers and init blocks
     * in source order, so this listener exists when init registers it.
     */
    private val messageListener: MessageSubscriber =
        MessageSubscriber { message -> onMessageReceived(message) }

    init {
        // Injection has to come first because the next line reads the injected messengerUtils.
        ServiceLocator.getInstance().injector.injectMembers(this)
        messengerUtils.addListener(messageListener)
    }

    /**
     * Sends install-failure callbacks for part of the given policies, all carrying the same error
     * built from errorCode; the installed-app map decides which entries are skipped.
     */
    private fun notifyAppsWithError(
        mcAppPoliciesList: List<SnapAppDetails>,
        errorCode: Int,
        mcManagedDeviceId: String,
    ) {
        // Only codes 792 and 785 get a localized message; callers in this class pass only these
        // two.
        val errorMessage: String = when (errorCode) {
            792 -> context.getString(R.string.internet_connection_not_available)
            785 -> context.getString(R.string.failed_to_update_instance_id)
            else -> ""
        }
        val aidlError = AidlResponseFactory.createErrorWithMessage(errorCode, errorMessage)

        // Read once before the loop; lookups below use each policy's appGuid as the key.
        val previousAppDetailsList = appConfigDao.getAppDetailsMap(mcManagedDeviceId)
        for (mcApp in mcAppPoliciesList) {
            // The condition reduces to: disabled, or not yet in the device's installed app
            // details. Enabled apps already installed get no failure callback.
            if (mcApp.isDisabled || (!mcApp.isDisabled &&
                        !previousAppDetailsList.containsKey(mcApp.appGuid))
            ) {
                mcCallbacksHandler.sendSnapAppInstallFailureCallback(mcApp, aidlError)
            }
        }
    }

    /**
     * Starts the server update of the MC instance id and returns at once; the outcome reaches
     * handleUpdateMcInstanceToServerSuccess or handleUpdateMcInstanceToServerFailure later through
     * the callback, with the same policy list and device id.
     */
    private fun updateMcInstanceToServer(
        snapAppPolicyCombinedList: List<SnapAppDetails>,
        mcManagedDeviceId: String
    ) {
        logDebug("[MCAppPolicyManager][updateMcInstanceToServer]")
        // Requires a non-empty list; handleSaveSnapAppPolicies returns before this point when the
        // list is empty. The first entry's envGuid is the instance id sent to the server.
        val instanceId = snapAppPolicyCombinedList[0].envGuid
        // Captures the policy list so that a successful update can save exactly these policies
        // afterwards.
        val responseCallback: NetworkCallback = object : NetworkCallback {
            override fun onFailure(networkResponse: NetworkResponse) {
                handleUpdateMcInstanceToServerFailure(
                    networkResponse,
                    snapAppPolicyCombinedList,
                    mcManagedDeviceId
                )
            }

            override fun onSuccess(networkResponse: NetworkResponse) {
                handleUpdateMcInstanceToServerSuccess(
                    networkResponse,
                    snapAppPolicyCombinedList,
                    mcManagedDeviceId
                )
            }
        }

        val updateInstanceToServerTaskExecutor = UpdateMCInstanceTaskExecutor(
            instanceId, mcManagedDeviceId, responseCallback
        )
        val updateMCInstanceTaskToServerTask =
            UpdateMCInstanceToServerTask(updateInstanceToServerTaskExecutor, taskUtils)
        try {
            // The task key is built from the device id plus a fixed suffix, so every update for a
            // device uses the same key.
            taskPoolManager.addTask(
                mcManagedDeviceId + "_MC_LOCKDOWN_UPDATE_MC_INSTANCE_TO_SERVER",
                updateMCInstanceTaskToServerTask,
                ParallelTaskGroup::class.java
            )
        } catch (e: IllegalAccessException) {
            // If addTask throws either of these, the failure is only logged; neither callback
            // runs, so no failure callback reaches the apps.
            logException(
                "[MCAppPolicyManager][updateMCInstanceToServer] exception occurred while " +
                        "updating mc instance to server",
                e
            )
        } catch (e: InstantiationException) {
            logException(
                "[MCAppPolicyManager][updateMCInstanceToServer] exception occurred while " +
                        "updating mc instance to server",
                e
            )
        }
    }

    /**
     * Clears every stored policy for the device and uninstalls all its installed apps except the
     * lockdown app; always returns a success response.
     */
    private fun deleteAllAppPolicies(mcManagedDeviceId: String): AIDLResponse {
        // Policies are removed before the uninstall loop, even when no apps are installed.
        mcAppPolicyDao.deleteMcAppPolicy(mcManagedDeviceId)

        val installedApps = appConfigDao.getAppDetailsList(mcManagedDeviceId)
        val response = AidlResponseFactory.createSuccessResponse()
        if (installedApps.isEmpty()) {
            logDebug("[MCAppPolicyManager][deleteAllMCAppPolicyApps] There is no snap app installed on the device")
            return response
        }

        for (appConfigInfo in installedApps) {
            // Apps whose type equals the lockdown app id are kept; every other installed app is
            // deleted.
            if (AppType.LOCKDOWN_APP.id != appConfigInfo.appType) {
                deleteHandler.deleteApp(
                    appConfigInfo.appId.toInt(),
                    appConfigInfo.environmentId, appConfigInfo.version, mcManagedDeviceId
                )
            }
        }
        // Only sent when at least one app was installed; the early return above skips it.
        messengerUtils.sendMessage("REFRESH_CATALOG", mcManagedDeviceId)
        return response
    }

    /**
     * Uninstalls each installed non-lockdown app that no policy in the list names, then asks for a
     * catalogue refresh.
     */
    private fun deleteUnusedApps(
        mcManagedDeviceId: String,
        mcAppPolicyList: List<SnapAppDetails>
    ) {
        val installedApps = appConfigDao.getAppDetailsList(mcManagedDeviceId)
        if (installedApps.isEmpty()) {
            logDebug("[MCAppPolicyManager][deleteUnusedApps] There is no snap app installed on the device")
            return
        }
        for (appConfigInfo in installedApps) {
            var isAppFound = false
            // An installed app counts as covered only when both appGuid and envGuid match one
            // policy; the same appGuid under another envGuid is removed.
            for (mcAppPolicy in mcAppPolicyList) {
                if (mcAppPolicy.appGuid == appConfigInfo.appGuid &&
                    mcAppPolicy.envGuid == appConfigInfo.envGuid
                ) {
                    isAppFound = true
                    break
                }
            }
            // Example: installed (A, env1) and (B, env1) with policies only for (A, env1) deletes
            // B, unless B is the lockdown app.
            if (!isAppFound && AppType.LOCKDOWN_APP.id != appConfigInfo.appType) {
                deleteHandler.deleteApp(
                    appConfigInfo.appId.toInt(),
                    appConfigInfo.environmentId, appConfigInfo.version, mcManagedDeviceId
                )
            }
        }
        // Sent whenever the installed list was non-empty, even if nothing was deleted in the loop.
        messengerUtils.sendMessage("REFRESH_CATALOG", mcManagedDeviceId)
    }

    /**
     * Compares the policy's envGuid with AppInfo.environmentGuid, the same pair of keys that
     * deleteUnusedApps uses against AppConfigInfo.
     */
    private fun matchesAppInfo(
        appInfo: AppInfo,
        appPolicy: SnapAppDetails
    ): Boolean {
        return appPolicy.appGuid == appInfo.appGuid &&
                appPolicy.envGuid == appInfo.environmentGuid
    }

    /**
     * Builds one SnapAppDetails per installed non-lockdown app row; the tenant guid comes from
     * preferences for the device, not from the row.
     */
    private fun getInstalledAppsWithoutLockdown(mcManagedDeviceId: String): List<SnapAppDetails> {
        val installedApps: List<AppConfigInfo> =
            appConfigDao.getAppDetailsWithoutLockdown(mcManagedDeviceId)
        val installedSnapApps = mutableListOf<SnapAppDetails>()
        for (appConfigInfo in installedApps) {
            // The fourth argument is mcLockdownUtils.getVersion() and is the same for every entry,
            // while the app's own version comes from the row; appType is passed as its string
            // form.
            installedSnapApps.add(SnapAppDetails(appConfigInfo.appGuid,
                appSharedPreferences.getTenantGuid(mcManagedDeviceId), appConfigInfo.envGuid,
                mcLockdownUtils.getVersion(), appConfigInfo.version,
                appConfigInfo.packageName, appConfigInfo.appType.toString(),
                appConfigInfo.displayName))
        }
        logDebug("[MCAppPolicyManager][getInstalledSnapAppsWithoutLockdownApp] Installed apps count: " + installedSnapApps.size)
        return installedSnapApps
    }

    /**
     * Merges the two incoming lists by appGuid and may set isDisabled = false on objects of the
     * second list, so callers' list elements change.
     */
    private fun combineAppPolicies(
        snapAppDetailsList: MutableList<SnapAppDetails>,
        disableSnapAppDetailsList: MutableList<SnapAppDetails>
    ): List<SnapAppDetails> {
        // Both lists empty gives an empty list, which handleSaveSnapAppPolicies treats as a
        // request to delete all policies and apps.
        return if (snapAppDetailsList.isEmpty() && disableSnapAppDetailsList.isEmpty()) {
            logDebug("[MCAppPolicyManager][getSnapAppPolicyCombineList] snapAppDetailsList and " +
                    "disableSnapAppDetailsList both are null or empty")
            ArrayList()
        } else if (disableSnapAppDetailsList.isNotEmpty()) {
            // Example: first list [A, B], second list [A(disabled), C]; A is replaced in place by
            // the disabled A, C is appended with isDisabled set to false, and the result is
            // [A(disabled), B, C].
            if (snapAppDetailsList.isNotEmpty()) {
                // LinkedHashMap keeps the insertion order
                val mergedMap = LinkedHashMap<String, SnapAppDetails>()

                // Key the policies of the first list by appGuid
                for (installedApp in snapAppDetailsList) {
                    // A repeated appGuid in the first list keeps the later entry, in the slot of
                    // the first occurrence.
                    mergedMap[installedApp.appGuid] = installedApp
                }

                // Merge with disabled apps
                for (disabledApp in disableSnapAppDetailsList) {
                    // When the existing entry is already disabled, or the incoming one is not, the
                    // existing entry is kept unchanged.
                    val existingApp = mergedMap[disabledApp.appGuid]
                    if (existingApp == null) {
                        // No policy with this appGuid yet, add it as not disabled
                        disabledApp.isDisabled = false
                        mergedMap[disabledApp.appGuid] = disabledApp
                    } else {
                        // A disabled entry replaces one that is not disabled
                        if (!existingApp.isDisabled) {
                            if (disabledApp.isDisabled) {
                                mergedMap[disabledApp.appGuid] = disabledApp
                            }
                        }
                    }
                }

                // Return merged list
                mergedMap.values.toMutableList()
            } else {
                // Only the second list has entries, add them all as not disabled
                for (app in disableSnapAppDetailsList) {
                    // Every entry of the second list leaves this branch with isDisabled = false,
                    // whatever value it arrived with.
                    app.isDisabled = false
                }
                // Returns the caller's own list object, not a copy.
                disableSnapAppDetailsList
            }
        } else {
            // With an empty second list the first list is returned as is, flags untouched.
            snapAppDetailsList
        }
    }

    /**
     * Runs the deferred policy sync after a catalogue sync completes, then enqueues work through
     * workManagerHelper; that enqueue is skipped only when the device id is null.
     */
    private fun handleAppPolicySyncIfRequired() {
        logDebug("[MCAppPolicyManager][handleAppPolicySyncIfRequired] isAppSyncRequired: $isAppSyncRequired")
        if (isAppSyncRequired) {
            val mcManagedDeviceId: String?
            val mcAppPolicyList: List<SnapAppDetails>
            mcManagedDeviceId = mcLockdownUtils.getMCManagedDeviceId()
            // Returning here leaves isAppSyncRequired set, so the next completion message tries
            // again.
            if (mcManagedDeviceId == null) {
                logDebug("[MCAppPolicyManager][handleAppPolicySyncIfRequired] Device id is null, unable to process further")
                return
            }
            mcAppPolicyList = mcAppPolicyDao.getMcAppPolicy(mcManagedDeviceId)
            if (globalSettingsManager.isInternetAvailable) {
                // The flag is cleared only on this path; offline or with a sync still running, it
                // stays set for the next CATALOG_UPDATE_COMPLETE.
                if (!catalogueController.isSyncInProgress(mcManagedDeviceId)) {
                    deleteUnusedApps(mcManagedDeviceId, mcAppPolicyList)
                    // Cleared before the debounced sync starts; if that sync finds another one
                    // running it sets the flag again.
                    isAppSyncRequired = false
                    handleCatalogueSyncWithDebounce(mcManagedDeviceId)
                }
            }
        }
        workManagerHelper.enqueueIxlaVexSchema(context)
    }

    /**
     * Chooses the outcome of a save from the merged list, enrolment state and the stored instance
     * id; the success returned after starting the server update only means the request was queued.
     */
    private fun handleSaveSnapAppPolicies(
        mcManagedDeviceId: String,
        combinedAppPolicyList: List<SnapAppDetails>,
    ): AIDLResponse {
        // An empty merged list wipes policies and apps, refreshes app info and marks the license
        // for refresh.
        if (combinedAppPolicyList.isEmpty()) {
            logDebug("[MCAppPolicyManager][handleSaveSnapAppPolicies] Snap agent receives " +
                    "empty MC app policy from MC agent, deleting all the saved MC app policy from DB")
            val response = deleteAllAppPolicies(mcManagedDeviceId)
            mcLockdownUtils.refreshAppsInfo(mcManagedDeviceId)
            resetLicenseDetailsRequiredFlag(mcManagedDeviceId)
            return response
        }

        // The tenant and, below, the instance id are both taken from the first entry; the other
        // entries are not checked.
        val tenantId = combinedAppPolicyList[0].tenantGuid
        if (mcLockdownUtils.isEnrolledWithTenantAndDevice(tenantId, mcManagedDeviceId)) {
            // Once the instance id was stored by an earlier successful server update, later lists
            // must carry that same envGuid or the save fails with 782.
            if (appSharedPreferences.isInstanceIdUpdated(mcManagedDeviceId)) {
                val instanceId = appSharedPreferences.getMcInstanceId(mcManagedDeviceId)
                // A missing or empty stored id is treated the same as a different one and rejects
                // the save.
                if (instanceId.isNullOrEmpty() || instanceId != combinedAppPolicyList[0].envGuid) {
                    val errorMessage = context.getString(R.string.instance_id_mismatch)
                    logError("[MCAppPolicyManager][handleSaveSnapAppPolicies] Saved MC instance " +
                            "id is different from theinstance id received from the MC agent" +
                            "Sending response to MC with errorCode: 782"
                            + " and errorMessage: " + errorMessage)
                    return AidlResponseFactory.createFailureResponse(
                        782,
                        errorMessage
                    )
                }
                logDebug("[MCAppPolicyManager][handleSaveSnapAppPolicies] MC instance " +
                        "is already updated to server, save mc lockdown profile")
                saveMCAppPolicies(mcManagedDeviceId, combinedAppPolicyList)
            } else {
                // Sync mc instance id with server
                if (globalSettingsManager.isInternetAvailable) {
                    // Policies are saved only later, by handleUpdateMcInstanceToServerSuccess,
                    // once the server accepts the instance id.
                    updateMcInstanceToServer(combinedAppPolicyList, mcManagedDeviceId)
                } else {
                    val errorMessage = context.getString(R.string.internet_connection_not_available)
                    logError("[MCAppPolicyManager][updateMcInstanceToServer] Unable to " +
                            "update MC instance id to server, Internet not available." +
                            "Sending response to MC with errorCode: 792"
                            + " and errorMessage: " + errorMessage)
                    return AidlResponseFactory.createFailureResponse(
                        792,
                        errorMessage
                    )
                }
            }
        } else {
            val errorMessage = context.getString(R.string.invalid_tenant_id)
            logError("[MCAppPolicyManager][handleSaveSnapAppPolicies] Unable to save app " +
                    "policy as TenantId: " + tenantId + " is not enrolled as MC managed." +
                    "Sending response to MC with errorCode: 783"
                    + " and errorMessage: " + errorMessage)
            return AidlResponseFactory.createFailureResponse(
                783,
                errorMessage
            )
        }
        // Reached after a direct save or after queuing the server update.
        return AidlResponseFactory.createSuccessResponse()
    }

    /**
     * Handles messages received through [MessengerUtils].
     */
    private fun onMessageReceived(message: Message) {
        // Other actions are ignored.
        when (message.action) {
            "CATALOG_UPDATE_COMPLETE" -> handleAppPolicySyncIfRequired()
        }
    }

    /**
     * Called only from the empty-policy path, so an empty policy list marks the device's license
     * for refresh.
     */
    private fun resetLicenseDetailsRequiredFlag(mcManagedDeviceId: String) {
        logDebug("[MCAppPolicyManager][resetLicenseDetailsRequiredFlag] app policy getting empty, refresh token set to true")
        appSharedPreferences.setLicenseRefreshRequired(mcManagedDeviceId, true)
    }

    /**
     * Stores the policies first, then applies them now or defers them, depending on network and
     * catalogue sync state.
     */
    private fun saveMCAppPolicies(
        mcManagedDeviceId: String,
        combinedAppPolicyList: List<SnapAppDetails>,
    ) {
        // Saved in every branch below, including offline, so the policies persist even when
        // nothing else can run.
        mcAppPolicyDao.saveMcAppPolicy(combinedAppPolicyList.toMutableList(), mcManagedDeviceId)
        if (globalSettingsManager.isInternetAvailable) {
            // With a sync running, deletion and the new sync wait for
            // handleAppPolicySyncIfRequired, which reloads the stored policies and uses them
            // instead of this list.
            if (catalogueController.isSyncInProgress(mcManagedDeviceId)) {
                logDebug("[MCAppPolicyManager][saveMCAppPolicies] Snap app policy sync is already in" +
                        " progress, adding Snap app policies sync in queue")
                isAppSyncRequired = true
            } else {
                logDebug("[MCAppPolicyManager][saveMCAppPolicies] Initiating Snap app policy sync")
                deleteUnusedApps(mcManagedDeviceId, combinedAppPolicyList)
                handleCatalogueSyncWithDebounce(mcManagedDeviceId)
            }
        } else {
            logDebug("[MCAppPolicyManager][saveMCAppPolicies] Unable to sync MC Snap app " +
                    "policies, Internet not available")
            // Unused apps are still deleted offline; only the catalogue sync is skipped.
            deleteUnusedApps(mcManagedDeviceId, combinedAppPolicyList)
            // Offline, each disabled policy and each policy for an app not yet installed gets a
            // 792 failure callback.
            notifyAppsWithError(combinedAppPolicyList, 792,
                mcManagedDeviceId)
        }
    }

    /**
     * Drops every stored policy matching the app's appGuid and environmentGuid, then writes the
     * shortened list back.
     */
    fun removeUnusedAppPolicies(deviceId: String, appInfo: AppInfo) {
        val mcAppPolicyList = getAppPoliciesFromDao(deviceId)
        if (mcAppPolicyList.isEmpty()) {
            logDebug("[MCAppPolicyManager][deleteUnusedMCAppPolicyFromMCAppPolicyDao] There is no snap app policy saved in MC app policy database")
            return
        }
        // Edits the mutable list returned by the DAO; all matches are removed, so duplicates go
        // too.
        mcAppPolicyList.removeIf { snapAppDetails ->
            matchesAppInfo(appInfo, snapAppDetails)
        }
        // Written back even when nothing matched, as long as the stored list was non-empty.
        mcAppPolicyDao.updateMcAppPolicy(mcAppPolicyList, deviceId)
    }

    /**
     * Returns the device's installed non-lockdown apps read from the app config table, not the
     * stored policy list.
     */
    suspend fun getMCAppPolicies(): InstalledSnapAppsResponse {
        val response = mcLockdownUtils.validateAIDLInitialChecks()
        val mcManagedDeviceId = mcLockdownUtils.getMCManagedDeviceId()
        val mcAppsResponse = InstalledSnapAppsResponse()
        // On failure the validation error is copied into the response; if only the device id is
        // missing, that error is whatever validation returned.
        if (mcManagedDeviceId.isNullOrEmpty() || !response.isSuccess) {
            logError("[MCAppPolicyManager][getMCAppPolicies] MC managed Snap agent is not " +
                    "enrolled or validation failed, unable to process further. Sending " +
                    "response to MC with errorCode: " + response.error?.errorCode
                    + " and errorMessage: " + response.error?.errorMessage)
            mcAppsResponse.error = response.error
            return mcAppsResponse
        }
        mcAppsResponse.isSuccess = true
        // The DAO read runs on the Default dispatcher, so callers may suspend on any thread.
        withContext(Dispatchers.Default) {
            mcAppsResponse.apps = getInstalledAppsWithoutLockdown(mcManagedDeviceId)
        }
        return mcAppsResponse
    }

    /**
     * Returns a mutable list, which removeUnusedAppPolicies edits in place before saving it back.
     */
    fun getAppPoliciesFromDao(deviceId: String): MutableList<SnapAppDetails> {
       return mcAppPolicyDao.getMcAppPolicy(deviceId)
    }

    /**
     * Each call restarts the 15 second wait, so a burst of calls produces one sync; calls at 0 s
     * and 10 s start the sync at about 25 s, for the device id of the last call.
     */
    fun handleCatalogueSyncWithDebounce(deviceId: String) {
        logDebug("[MCAppPolicyManager][handleCatalogueSyncWithDebounce]")
        // Cancelling only stops a job that is still inside delay; once past it, the job has no
        // further suspension point and runs to the end.
        debounceJob?.cancel() // cancel previous job if still waiting
        debounceJob = coroutineScope.launch {
            delay(debounceMillis)
            logDebug("[MCAppPolicyManager][handleCatalogueSyncWithDebounce] Initiating catalogue sync")
            // Checked again after the wait because a sync may have started during those 15
            // seconds.
            if (catalogueController.isSyncInProgress(deviceId)) {
                logDebug("[MCAppPolicyManager][handleCatalogueSyncWithDebounce] Snap app policy " +
                        "sync is already in progress, adding Snap app policies sync in queue")
                // Hands the retry to handleAppPolicySyncIfRequired on the next
                // CATALOG_UPDATE_COMPLETE.
                isAppSyncRequired = true
            } else {
                // Called before startCatalogSync for the same device id.
                deviceCatalogData.onFragmentPaused(deviceId)
                catalogueController.startCatalogSync(deviceId)
            }
        }
    }

    /**
     * Network failure path of the instance-id update; parses the body to decide whether apps get
     * 785 failure callbacks.
     */
    fun handleUpdateMcInstanceToServerFailure(
        networkResponse: NetworkResponse,
        snapAppPolicyCombinedList: List<SnapAppDetails>,
        deviceId: String
    ) {
        // A body that does not parse, or parses without an error object, is handled by the run
        // block below.
        val updateMcInstanceToServerResponse = gsonHelper.fromJson(
            networkResponse.body,
            UpdateMCInstanceToServerResponse::class.java
        )
        // The return inside run leaves the whole method after the 785 callbacks are sent.
        val error: UpdateMCInstanceToServerResponseError = updateMcInstanceToServerResponse?.error
            ?: run {
                logError("[MCAppPolicyManager][handleUpdateMcInstanceToServerFailure] Failed to update MC instance id on server")
                notifyAppsWithError(
                    snapAppPolicyCombinedList,
                    785,
                    deviceId
                )
                return
            }
        // For error code 841 this path only logs; no failure callback is sent for these apps.
        if (841 == error.code) {
            logError("[MCAppPolicyManager][handleUpdateMcInstanceToServerFailure] Failed to update " +
                    "MC instance id on server, Invalid MC Instance ID")
        } else {
            logError("[MCAppPolicyManager][handleUpdateMcInstanceToServerFailure] Failed to update " +
                    "MC instance id on server, " + error.message)
            notifyAppsWithError(
                snapAppPolicyCombinedList,
                785,
                deviceId
            )
        }
    }

    /**
     * Network success path; the body's isSuccess decides whether the instance id is stored and the
     * policies saved.
     */
    fun handleUpdateMcInstanceToServerSuccess(
        networkResponse: NetworkResponse,
        snapAppPolicyCombinedList: List<SnapAppDetails>,
            deviceId: String
    ) {
        val updateMcInstanceToServerResponse = gsonHelper.fromJson(
            networkResponse.body,
            UpdateMCInstanceToServerResponse::class.java
        )
        // A null parse result or a false or missing isSuccess takes the failure branch.
        if (updateMcInstanceToServerResponse?.isSuccess == true) {
            logDebug("[MCAppPolicyManager][handleUpdateMcInstanceToServerSuccess] Mc instance id updated on server successfully")
            // Both preferences are written before saving, so the next handleSaveSnapAppPolicies
            // compares incoming lists against this stored envGuid.
            appSharedPreferences.setInstanceIdUpdated(deviceId, true)
            appSharedPreferences.saveMcInstanceId(
                deviceId,
                snapAppPolicyCombinedList[0].envGuid
            )
            saveMCAppPolicies(deviceId, snapAppPolicyCombinedList)
        } else {
            // A missing error object sends 785 callbacks and returns.
            val error = updateMcInstanceToServerResponse?.error ?: run {
                logError("[MCAppPolicyManager][handleUpdateMcInstanceToServerSuccess] Failed to update Mc instance id on server")
                notifyAppsWithError(
                    snapAppPolicyCombinedList,
                    785,
                    deviceId
                )
                return
            }
            // Unlike the failure handler, 841 here is only logged differently; both branches fall
            // through to the callbacks below.
            if (841 == error.code) {
                logError("[MCAppPolicyManager][handleUpdateMcInstanceToServerSuccess] Failed to " +
                        "update Mc instance id on server, Invalid MC Instance ID")
            } else {
                logError("[MCAppPolicyManager][handleUpdateMcInstanceToServerSuccess] Failed to " +
                        "update Mc instance id on server, " + error.message)
            }
            // Every non-success body that carries an error ends in 785 failure callbacks for the
            // apps.
            notifyAppsWithError(
                snapAppPolicyCombinedList,
                785,
                deviceId
            )
        }
    }

    /**
     * Public entry for a policy update from MC; returns the validation response unchanged when
     * validation fails or no managed device id is known.
     */
    fun saveSnapAppPolicies(
        snapAppDetailsList: MutableList<SnapAppDetails>,
        disableSnapAppDetailsList: MutableList<SnapAppDetails>
    ): AIDLResponse {
        logDebug("[MCAppPolicyManager][saveSnapAppPolicies] snapAppDetailsList: " +
                "$snapAppDetailsList, disableSnapAppDetailsList: $disableSnapAppDetailsList")
        // Validation runs before the device id is read, and either one failing stops the call
        // before any list is touched.
        val response = mcLockdownUtils.validateAIDLInitialChecks()
        val mcManagedDeviceId = mcLockdownUtils.getMCManagedDeviceId()
        if (mcManagedDeviceId.isNullOrEmpty() || !response.isSuccess) {
            logError("[MCAppPolicyManager][saveSnapAppPolicies] MC managed Snap agent is not " +
                    "enrolled or validation failed, unable to process further. Sending " +
                    "response to MC with errorCode: " + response.error?.errorCode
                    + " and errorMessage: " + response.error?.errorMessage)
            return response
        }
        // May set isDisabled = false on elements of disableSnapAppDetailsList, as
        // combineAppPolicies describes.
        val combinedAppPolicyList =
            combineAppPolicies(snapAppDetailsList, disableSnapAppDetailsList)
        // The response comes from handleSaveSnapAppPolicies, which can be success, failure with
        // 782, 783 or 792, or the delete-all result.
        return handleSaveSnapAppPolicies(mcManagedDeviceId, combinedAppPolicyList)
    }
}
