/*
 * Relays Snap agent outcomes to the MC agent through the callbacks held by
 * AidlCallbackManager.INSTANCE: enrollment results, lockdown-applied results and per-app install
 * status. The main entry point, handleSnapAppInstallationCallback, reads a status map and checks
 * that its deviceId matches the MC-managed device. It then splits on whether mcLockdownUtils
 * already has the app details stored. Stored apps are treated as lockdown apps: their details are
 * saved, the view is messaged, app info is refreshed and schema events are raised before the
 * install callback goes out. Every sender builds an AIDLResponse or SnapAppInstallStatus and sends
 * nothing when the matching callback is not registered.
 */
package net.quaritor.snap.module.lockdown.utils

import android.content.Context
import android.os.RemoteException

import com.google.inject.Inject

import net.quaritor.snap.database.McLockdownAppDetailDaoHelper

import messaging.MessengerUtils

import app.lockdown.analysis.XTTriggerEventHelper

import preferences.AppSharedPreferences

import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.AIDLResponseError
import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.WorkScheduler

/**
 * Class to send callbacks to MC agent on Snap agent enrollment, lockdown apply and app install
 */
class MCCallbacksHandler {
    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /**
     * Supplies the MC-managed device id and the enrolled tenant id, decides whether an app counts
     * as a lockdown app (isAppDetailStored), and refreshes lockdown app info after an install.
     */
    @Inject
    private lateinit var mcLockdownUtils: MCLockdownUtils

    /**
     * Keyed by device id; gives the tenant guid placed in SnapAppDetails and tells whether an
     * enrolled device is MC managed.
     */
    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var mcLockdownAppDetailDaoHelper: McLockdownAppDetailDaoHelper

    /**
     * Used both to load the localized error texts sent to the MC agent and to enqueue schema work.
     */
    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var workManagerHelper: WorkScheduler

    /**
     * Called after every successful install, whether or not the app is a lockdown app, so the
     * schema work is queued in both branches.
     */
    private fun advertiseLockdownSchemaEvent() {
        Logger.logDebug("[MCCallbacksHandler][advertiseLockdownSchemaEvent] Advertise Lockdown app schema on lockdown app change or version upgrade and any new standard/business app download")
        workManagerHelper.enqueueIxlaVexSchema(context)
    }

    /**
     * Send Snap app installation success callback to MC agent for the specified app details
     */
    @Throws(RemoteException::class)
    private fun sendSnapAppInstallSuccessCallback(snapAppDetails: SnapAppDetails) {
        Logger.logDebug("[MCCallbacksHandler][sendSnapAppInstallSuccessCallback]")
        // The status object is built before the callback check, so it is simply dropped when no
        // callback is registered.
        val snapAppInstallStatus = SnapAppInstallStatus()
        snapAppInstallStatus.isSuccess = true
        snapAppInstallStatus.snapAppDetails = snapAppDetails

        if (AidlCallbackManager.INSTANCE.snapAppInstalledCallback == null) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAppInstallSuccessCallback] callback is null")
            return
        }
        Logger.logDebug("[MCCallbacksHandler][sendSnapAppInstallSuccessCallback] Sending Snap app installation success callback for appGuid: ${snapAppDetails.appGuid} and appVersionId: ${snapAppDetails.appVersionId} to MC agent")
        AidlCallbackManager.INSTANCE.snapAppInstalledCallback?.onInstallStatus(snapAppInstallStatus)
    }

    /**
     * Method to trigger Lockdown app schema update event
     */
    private fun triggerLockdownSchemaEvent(deviceId: String, appId: String, environmentId: String) {
        Logger.logDebug("[MCCallbacksHandler][triggerLockdownSchemaEvent] Advertise Lockdown app schema on lockdown app change or version upgrade")
        // A new XTTriggerEventHelper is created on each call; no instance is kept between events.
        XTTriggerEventHelper().triggerLockdownSchemaEvent(
            deviceId, appId, environmentId
        )
    }

    /**
     * Handle Snap app installation command status
     * @param objectMap the object map that contains app installation details.
     */
    fun handleSnapAppInstallationCallback(objectMap: Map<String, Any?>) {
        // Every step below runs inside this try, so a missing key or a failing call ends handling
        // with one error log, and the exception never reaches the caller.
        try {
            Logger.logDebug("[MCCallbacksHandler][handleSnapAppInstallationCallback] ")
            // getValue throws when the key is absent, and the String cast throws when the value is
            // null or of another type; the catch below handles both.
            val deviceIdReceived = objectMap.getValue("deviceId") as String
            val mcManagedDeviceId = mcLockdownUtils.getMCManagedDeviceId()
            // A missing MC device id, or a map from another device, stops processing here, and no
            // success or failure callback is sent to the MC agent.
            if ((mcManagedDeviceId == null) || (mcManagedDeviceId != deviceIdReceived)) {
                Logger.logDebug("[MCCallbacksHandler][handleSnapAppInstallationCallback] deviceIdReceived: $deviceIdReceived and deviceId: $mcManagedDeviceId are mismatched, unable to perform operation further")
                return
            }
            val status = objectMap.getValue("status") as String
            // This is an exact string match. Any other status value goes to the failure branch,
            // while a missing status key throws at the previous line.
            if ("APP_INSTALL_SUCCESS" == status) {
                val appId = objectMap.getValue("appId") as String
                val environmentId = objectMap.getValue("environmentId") as String
                val appVersion = objectMap.getValue("appVersion") as String
                val appGuid = objectMap.getValue("appGuid") as String
                val environmentGuid = objectMap.getValue("environmentGuid") as String
                val appVersionName = objectMap.getValue("appVersionName") as String
                // The app is treated as a lockdown app only when its appGuid, environmentGuid and
                // appVersion are already stored for this device; otherwise it is handled as an
                // ordinary Snap app.
                if (mcLockdownUtils.isAppDetailStored(appGuid, environmentGuid, appVersion, mcManagedDeviceId)) {
                    //Check for Lockdown app installation case, send success installation callback to MC agent on successful Lockdown app installation command status
                    Logger.logDebug("[MCLockdownHelper][handlePostAppInstallation] Lockdown app with appId: $appId appGuid: $appGuid & appVersion: $appVersion is installed")

                    //Store Lockdown app details
                    mcLockdownAppDetailDaoHelper.storeLockdownAppDetail(mcManagedDeviceId, appGuid, environmentGuid, appVersion, appId, environmentId, appVersionName)

                    //Notify view to refresh activity on Lockdown app installation
                    messengerUtils.sendMessage("REFRESH_LOCKDOWN_ACTIVITY", mcManagedDeviceId)

                    //Refresh Lockdown apps info
                    mcLockdownUtils.refreshAppsInfo(mcManagedDeviceId)

                    //Advertise Lockdown schema on lockdown app installation
                    advertiseLockdownSchemaEvent()

                    //Trigger Lockdown app schema update event
                    triggerLockdownSchemaEvent(mcManagedDeviceId, appId, environmentId)
                } else {
                    // Non-lockdown installs skip storing, view refresh and the lockdown schema
                    // trigger; they only queue the schema work.
                    Logger.logDebug("[MCLockdownHelper][handlePostAppInstallation] Installed app with appId: $appId appGuid: $appGuid & appVersion: $appVersion")
                    advertiseLockdownSchemaEvent()
                }
                //Send Snap app success callback
                val tenantId = appSharedPreferences.getTenantGuid(mcManagedDeviceId)
                // Sent for both lockdown and ordinary apps. The fourth argument is the fixed
                // literal "2026.0.0" on every success and failure built in this method, and
                // tenantId comes from preferences for the MC device.
                sendSnapAppInstallSuccessCallback(
                    SnapAppDetails(
                        appGuid, tenantId, environmentGuid, "2026.0.0", appVersion
                    )
                )
            } else {
                //Check for Snap/Lockdown app to be installed and send failure callback
                if (objectMap.containsKey("appGuid") || objectMap.containsKey("appId")) {
                    // Entry needs only one of appGuid or appId, but all five keys are read. If,
                    // say, only appId is present, getValue throws, the catch logs, and no failure
                    // callback is sent.
                    val appId = objectMap.getValue("appId") as String
                    val appVersion = objectMap.getValue("appVersion") as String
                    val appGuid = objectMap.getValue("appGuid") as String
                    val environmentGuid = objectMap.getValue("environmentGuid") as String
                    val environmentId = objectMap.getValue("environmentId") as String
                    // Both vals are assigned exactly once in each branch below, so the shared
                    // failure callback after the if always gets a defined error.
                    val errorMessage: String
                    val aidlResponseError: AIDLResponseError
                    // Uses the same stored-details test as the success path to tell a failed
                    // lockdown install from a failed ordinary install.
                    if (mcLockdownUtils.isAppDetailStored(appGuid, environmentGuid, appVersion, mcManagedDeviceId)) {
                        Logger.logDebug("[MCCallbacksHandler][handleSnapAppInstallationCallback] Unable to install Lockdown app with appId: $appId appGuid: $appGuid & appVersion: $appVersion")
                        //Send Lockdown app failure callback to MC agent
                        errorMessage = context.getString(R.string.failed_to_install_mc_lockdown_app)
                        aidlResponseError = AidlResponseFactory.createErrorWithMessage(
                            772, errorMessage
                        )
                        // A lockdown app failure sends two callbacks in this order:
                        // lockdown-applied failure here, then the install failure below, both
                        // carrying the same error object.
                        sendMCLockdownAppliedFailureCallback(aidlResponseError)
                    } else {
                        Logger.logDebug("[MCCallbacksHandler][handleSnapAppInstallationCallback] Unable to install app with appId: $appId appGuid: $appGuid & appVersion: $appVersion")
                        errorMessage = context.getString(R.string.failed_to_install_snap_app)
                        // Ordinary apps get error code 761 and only the install failure callback,
                        // with no lockdown-applied callback.
                        aidlResponseError = AidlResponseFactory.createErrorWithMessage(
                            761, errorMessage
                        )
                    }
                    //Send Snap/MC Lockdown app failure callback
                    val tenantId = appSharedPreferences.getTenantGuid(mcManagedDeviceId)
                    sendSnapAppInstallFailureCallback(
                        SnapAppDetails(
                            appGuid, tenantId, environmentGuid, "2026.0.0", appVersion
                        ), aidlResponseError
                    )
                } else {
                    // A failed status naming neither appGuid nor appId cannot be tied to an app,
                    // so only a log line is written.
                    Logger.logDebug("[MCCallbacksHandler][handleSnapAppInstallationCallback] Unable to install app")
                }
            }
        } catch (e: Exception) {
            // Steps already done before an exception, such as storing lockdown details or sending
            // the refresh message, are not undone.
            Logger.logError("[MCCallbacksHandler][handleSnapAppInstallationCallback]  App installation command status is failed")
        }
    }

    /**
     * Send Snap app installation failure error callback when app does not exists on snap server to MC agent
     */
    fun sendAppNotExistsFailureCallback(objectMap: Map<String, Any?>) {
        // These reads are outside any try, so a missing or non-String key throws straight to the
        // caller.
        val appGuid = objectMap.getValue("appGuid") as String
        val environmentGuid = objectMap.getValue("environmentGuid") as String
        val tenantId = mcLockdownUtils.getEnrolledTenantId()
        // A null or empty enrolled tenant id means nothing is sent and nothing is logged.
        if (!tenantId.isNullOrEmpty()) {
            // Only the app and environment guids are known here, so the version, service and
            // credential fields are all set to empty strings.
            val snapAppDetails = SnapAppDetails(
                appGuid = appGuid,
                tenantId = tenantId,
                environmentId = environmentGuid,
                mduAgentVersion = "",
                appVersionId = "",
                missingMaaSServices = "",
                inAppCredentials = ""
            )
            val errorMessage = context.getString(R.string.app_does_not_exists_on_snap_server)
            // Error code 784 goes inside the install failure callback; unlike the lockdown install
            // failure, no lockdown-applied callback is sent.
            val error = AidlResponseFactory.createErrorWithMessage(784, errorMessage)
            Logger.logDebug("[MCCallbacksHandler][sendMCLockdownAppliedFailureCallback] Sending Snap app installation failure callback with appGuid: ${snapAppDetails.appGuid} and appVersionId: ${snapAppDetails.appVersionId} due to errorCode: ${error.errorCode} and errorMessage: ${error.errorMessage} to MC agent")
            sendSnapAppInstallFailureCallback(snapAppDetails, error)
        }
    }

    /**
     * Send MC Lockdown app installation failure callback to MC agent
     */
    fun sendMCLockdownAppliedFailureCallback(aidlResponseError: AIDLResponseError) {
        Logger.logDebug("[MCCallbacksHandler][sendMCLockdownAppliedFailureCallback] Sending lockdown applied failure callback due to errorCode: ${aidlResponseError.errorCode} and errorMessage: ${aidlResponseError.errorMessage} to MC agent")
        // The false flag marks the response as failed and carries the given error to the MC agent.
        val aidlResponse = AIDLResponse(false, aidlResponseError)
        // The safe call makes this a silent no-op when no lockdown-applied callback is registered;
        // unlike the other senders, nothing is logged.
        AidlCallbackManager.INSTANCE.mcLockdownAppliedCallback?.onLockdownApplied(aidlResponse)
    }

    /**
     * Send MC Lockdown app installation success callback to MC agent
     */
    fun sendMCLockdownAppliedSuccessCallback() {
        Logger.logDebug("[MCCallbacksHandler][sendMCLockdownAppliedSuccessCallback] Sending lockdown applied success callback to MC agent")
        // Shares the lockdown-applied callback with the failure sender, so the MC agent gets
        // either outcome through onLockdownApplied.
        val aidlResponse = AidlResponseFactory.createSuccessResponse()
        AidlCallbackManager.INSTANCE.mcLockdownAppliedCallback?.onLockdownApplied(aidlResponse)
    }

    /**
     * Send Snap agent enrollment failure callback to MC agent
     */
    fun sendSnapAgentEnrollmentFailureCallback() {
        //Send failure callback if registered
        val snapAgentEnrollmentCallback = AidlCallbackManager.INSTANCE.snapAgentEnrollmentCallback
        // Reading the callback into a local once lets Kotlin smart-cast it, so the null check and
        // the onEnrolled call use the same reference.
        if (snapAgentEnrollmentCallback == null) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentFailureCallback] callback is null")
            return
        }
        Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentFailureCallback] Sending Snap agent enrollment failure callback due to errorCode: 753 and errorMessage: ${context.getString(
                    R.string.failed_to_enroll_snap_agent
                )} to MC agent"
        )
        val errorMessage = context.getString(R.string.failed_to_enroll_snap_agent)
        // Enrollment failures use createFailureResponse with the code directly: 753 for a general
        // failure, and 754 in the invalid-id sender below.
        val aidlResponse = AidlResponseFactory.createFailureResponse(
            753, errorMessage
        )
        snapAgentEnrollmentCallback.onEnrolled(aidlResponse)
    }

    /**
     * Send Snap agent enrollment failure callback to MC agent when enrollment id is invalid
     */
    fun sendSnapAgentEnrollmentInvalidIdFailureCallback() {
        //Send failure callback if registered
        val snapAgentEnrollmentCallback = AidlCallbackManager.INSTANCE.snapAgentEnrollmentCallback
        if (snapAgentEnrollmentCallback == null) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentInvalidIdFailureCallback] callback is null")
            return
        }
        Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentInvalidIdFailureCallback] Failed to enroll Snap agent due to Invalid enrollment id, sending errorCode: 754 and errorMessage: ${context.getString(
                    R.string.invalid_enrollment_id_provided
                )} to MC agent"
        )
        val errorMessage = context.getString(R.string.invalid_enrollment_id_provided)
        val aidlResponse = AidlResponseFactory.createFailureResponse(
            754, errorMessage
        )
        // Goes through the same onEnrolled callback as the general failure, so only the code (754)
        // and message tell the two cases apart.
        snapAgentEnrollmentCallback.onEnrolled(aidlResponse)
    }

    /**
     * Send Snap agent enrollment success callback to MC agent
     */
    fun sendSnapAgentEnrollmentSuccessCallback(deviceId: String) {
        //Send success callback if registered
        val snapAgentEnrollmentCallback = AidlCallbackManager.INSTANCE.snapAgentEnrollmentCallback
        // Checks run in order: registered callback, non-empty deviceId, then MC-managed status.
        // Only a device that passes all three gets a success response.
        if (snapAgentEnrollmentCallback == null) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentSuccessCallback] callback is null")
            return
        } else if (deviceId.isEmpty()) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentSuccessCallback] deviceId is null")
            return
        } else if (appSharedPreferences.isMcManagedDevice(deviceId)) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentSuccessCallback] Sending Snap agent enrollment success callback to MC agent")
            val aidlResponse = AidlResponseFactory.createSuccessResponse()
            snapAgentEnrollmentCallback.onEnrolled(aidlResponse)
        } else {
            // Enrollments that are not MC managed are expected here, so they send no failure
            // callback either.
            Logger.logDebug("[MCCallbacksHandler][sendSnapAgentEnrollmentSuccessCallback] Enrolled agent is not MC managed, no need to send the callback")
        }
    }

    /**
     * Send Snap app installation failure callback to MC agent
     */
    fun sendSnapAppInstallFailureCallback(snapAppDetails: SnapAppDetails, aidlResponseError: AIDLResponseError) {
        Logger.logDebug("[MCCallbacksHandler][sendSnapAppInstallFailureCallback]")
        // Unlike the success path, isSuccess is not set here; only the details and the error are
        // filled in.
        val snapAppInstallStatus = SnapAppInstallStatus()
        snapAppInstallStatus.snapAppDetails = snapAppDetails
        snapAppInstallStatus.aidlResponseError = aidlResponseError

        // Returns before logging the details, so nothing reaches the MC agent when no
        // install-status callback is registered.
        if (AidlCallbackManager.INSTANCE.snapAppInstalledCallback == null) {
            Logger.logDebug("[MCCallbacksHandler][sendSnapAppInstallFailureCallback] callback is null")
            return
        }
        Logger.logDebug("[MCCallbacksHandler][sendSnapAppInstallFailureCallback] Sending Snap app installation failure callback with appGuid: ${snapAppDetails.appGuid} and appVersionId: ${snapAppDetails.appVersionId} due to errorCode: ${aidlResponseError.errorCode} and errorMessage: ${aidlResponseError.errorMessage} to MC agent")
        // This is the same onInstallStatus callback used for success, so the MC agent tells
        // outcomes apart by the status object's contents.
        AidlCallbackManager.INSTANCE.snapAppInstalledCallback?.onInstallStatus(snapAppInstallStatus)
    }
}
