/*
 * Builds macro details for the current tenant device, app and environment and delivers them to JS
 * as JSON wrapped in MCMacroDetailsData. pluginInitialize injects dependencies, copies the three
 * IDs from the hosting LockdownAppActivity and subscribes to app messages. A REFRESH_LOCKDOWN
 * message starts a debounced coroutine. When it fires, the same lookup runs again and the result
 * goes to the callback JS registered earlier. onDestroy unsubscribes and cancels any pending
 * refresh.
 */
package net.quaritor.snap.module.cordova.lockdown

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.macro.model.MCMacroDetailsData
import messaging.MessageSubscriber
import messaging.MessengerUtils
import net.quaritor.mobicontrol.sharedservice.policy.macro.SotiMacroResolverPolicy
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.enrollment.utils.MobiControlMacroDetailsHelper
import net.quaritor.snap.ui.activities.lockdown.LockdownAppActivity
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import preferences.AppSharedPreferences
import com.google.inject.Inject

/**
 * Cordova plugin that resolves device macro details and passes them to JS.
 * Also pushes refreshed details to a registered callback when the lockdown is refreshed.
 */
class MCMacroDetailsPlugin : CordovaPlugin() {

    @Inject
    private lateinit var mcMacroDetailsHelper: MobiControlMacroDetailsHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper


    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var appSharedPreferences : AppSharedPreferences

    /**
     * Null until JS calls registerLockdownRefreshCallback. Until then refresh results are built
     * but sent nowhere, and a later registration replaces an earlier one.
     */
    private var lockdownRefreshCallback: CallbackContext? = null
    /**
     * Main dispatcher, so the delayed refresh and its activity access run on the UI thread while
     * delay suspends without blocking it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private var debounceJob: Job? = null
    /**
     * Debounce window in milliseconds. Messages at 0, 100 and 300 ms cancel each other's jobs,
     * leaving one refresh at about 700 ms.
     */
    private val delayTime = 400L

    /**
     * Ignores every message action other than REFRESH_LOCKDOWN.
     */
    private val messageSubscriber = MessageSubscriber { message ->
        if ("REFRESH_LOCKDOWN" == message.action) {
            handleLockdownRefresh()
        }
    }

    companion object {
        const val ACTION_GET_MC_MACRO_DETAILS = "getMCMacroDetails"
        const val ACTION_REGISTER_LOCKDOWN_REFRESH_CALLBACK = "registerLockdownRefreshCallback"
    }

    /** Tenant device identifier */
    private var deviceId = ""
    /** Unique identifier for each environment*/
    private var environmentId = ""
    /** Unique identifier for each app */
    private var appId = 0

    /**
     * Casts the host activity on every call, so the plugin only works inside LockdownAppActivity
     * and always uses its current policy object.
     */
    private fun getSotiMacroResolverPolicy(): SotiMacroResolverPolicy {
        return (cordova.activity as LockdownAppActivity).getSotiMacroResolverPolicy()
    }

    private fun getMCMacroDetails(context: CallbackContext) {
        // When the feature is off for this device, JS still gets a success, but with an empty
        // string instead of JSON.
        if (appSharedPreferences.isEnabledForDevice(deviceId)) {
            val sotiMacroResolverPolicy = getSotiMacroResolverPolicy()
            val macroObject = mcMacroDetailsHelper.getMCDetails(
                deviceId,
                appId.toString(),
                environmentId,
                sotiMacroResolverPolicy
            )
            Logger.logDebug("[MCMacroDetailsPlugin][getMCMacroDetails] macro object send to JS: ${gsonHelper.toJson(macroObject)}")
            context.sendPluginResult(
                PluginResult(
                    PluginResult.Status.OK,
                    gsonHelper.toJson(MCMacroDetailsData(macroObject))
                )
            )
        }else{
            context.success("")
        }
    }

    private fun handleLockdownRefresh() {
        Logger.logDebug("[MCMacroDetailsPlugin][handleLockdownRefresh]")
        // The enabled check happens when the message arrives, not again after the delay.
        if (appSharedPreferences.isEnabledForDevice(deviceId)) {
            // Cancelling the previous job before launching a new one is what turns a burst of
            // refresh messages into a single lookup.
            debounceJob?.cancel()
            debounceJob = coroutineScope.launch {
                delay(delayTime)
                try {
                    performLockdownRefresh()
                } catch (e: Exception) {
                    Logger.logException("[MCMacroDetailsPlugin][handleLockdownRefresh] exception observed while refreshing lockdown", e)
                }
            }
        }
    }

    private fun performLockdownRefresh() {
        Logger.logDebug("[MCMacroDetailsPlugin][performLockdownRefresh]")
        val sotiMacroResolverPolicy = getSotiMacroResolverPolicy()
        val macroObject = mcMacroDetailsHelper.getMCDetails(
            deviceId,
            appId.toString(),
            environmentId,
            sotiMacroResolverPolicy
        )
        Logger.logDebug("[MCMacroDetailsPlugin][performLockdownRefresh] macro object send to JS: ${gsonHelper.toJson(macroObject)}")
        val result = PluginResult(
            PluginResult.Status.OK,
            gsonHelper.toJson(MCMacroDetailsData(macroObject))
        )
        // Keeps the registered callback open so later refreshes can reuse it; without this JS
        // would receive only the first one.
        result.setKeepCallback(true)
        lockdownRefreshCallback?.sendPluginResult(result)
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        try {
            Logger.logDebug("[MCMacroDetailsPlugin][execute] action: $action")

            when (action) {
                ACTION_GET_MC_MACRO_DETAILS -> {
                    getMCMacroDetails(callbackContext)
                }
                ACTION_REGISTER_LOCKDOWN_REFRESH_CALLBACK -> {
                    // Sends no immediate result, so the JS callback stays pending until the first
                    // refresh is pushed.
                    lockdownRefreshCallback = callbackContext
                }
            }
        } catch (e: Exception) {
            // Errors are answered with an empty success, which JS cannot tell apart from the
            // disabled-device response.
            callbackContext.success("")
            Logger.logException("[MCMacroDetailsPlugin][execute] exception observed while action $action", e)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further refresh messages from reaching a destroyed plugin, and the next line drops
        // any refresh still waiting out its delay.
        messengerUtils.unsubscribe(messageSubscriber)
        debounceJob?.cancel()
    }

    override fun pluginInitialize() {
        super.pluginInitialize()
        // Injection must precede the subscribe call below, which uses the injected messengerUtils.
        ServiceLocator.getInstance().injector.injectMembers(this)
        deviceId = (cordova.activity as LockdownAppActivity).getTenantDeviceId()
        appId = (cordova.activity as LockdownAppActivity).getAppId()
        environmentId = (cordova.activity as LockdownAppActivity).getEnvironmentId()
        // Subscribes last, so the IDs are already set before any refresh message can be handled.
        messengerUtils.subscribe(messageSubscriber)
    }
}
