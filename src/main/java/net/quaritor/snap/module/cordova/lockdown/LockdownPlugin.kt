/*
 * Bridges a Cordova web page hosted by LockdownAppActivity to native lockdown features. The page
 * calls execute with an action name, and each recognized name goes to a handler that opens web
 * pages or apps, resolves macros through the activity's policy objects, reports app metadata or
 * toggles the app drawers. Listener-style actions store their CallbackContext in a field and keep
 * sending results with keepCallback set. Those results come from the MessageSubscriber registered
 * in pluginInitialize and from a package broadcast receiver. pluginInitialize must run first
 * because it injects dependencies and reads the device fields, and onDestroy unregisters the
 * receiver and the subscriber.
 */
package net.quaritor.snap.module.cordova.lockdown

import messaging.MessageSubscriber
import messaging.MessengerUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.service.notification.StatusBarNotification
import android.widget.Toast
import app.kiosk.AppType
import app.lockdown.analysis.XTTriggerEventHelper
import com.google.inject.Inject
import preferences.AppSharedPreferences
import net.quaritor.mobicontrol.sharedservice.policy.action.SotiLockdownActionPolicy
import net.quaritor.mobicontrol.sharedservice.policy.macro.SotiMacroResolverPolicy
import net.quaritor.snap.R
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper
import net.quaritor.snap.module.lockdown.utils.MCLockdownUtils
import net.quaritor.snap.module.lockdown.utils.NativeAppMetaData
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity
import net.quaritor.snap.ui.activities.lockdown.LockdownAppActivity
import net.quaritor.snap.ui.activities.lockdown.LockdownMacroResolver
import net.quaritor.snap.ui.activities.lockdown.SotiPolicyInvoker
import net.quaritor.snap.ui.activities.lockdown.LockdownNotificationListener
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.UiHelper
import net.quaritor.snap.guice.ServiceLocator
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 * Injection happens in pluginInitialize, so every lateinit field below is unset until then. The
 * two nullable injected fields are read with safe calls instead.
 */
class LockdownPlugin : CordovaPlugin() {

    /**
     * Source of per-device app rows, read by getAppsMeta and by openSnapApp to look up an app by
     * guid.
     */
    @Inject
    private lateinit var appConfigDao: AppConfigDao

    @Inject
    private lateinit var uiHelper: UiHelper

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var globalSettingsManager: GlobalSettingsManager

    @Inject
    private var gsonHelper: GsonHelper? = null

    @Inject
    private var mcLockdownUtils: MCLockdownUtils? = null

    /**
     * Set by registerOnNotificationListener and fed by both the message subscriber and the
     * notification policy listener. While it is null, badge events are dropped through the safe
     * call.
     */
    var showBadgesCallback: CallbackContext? = null
    /**
     * Set by registerAppInstallationListener and fired both by CATALOG_UPDATE messages and by
     * package add/remove broadcasts.
     */
    var appInstallationCallback: CallbackContext? = null
    /**
     * Set by registerHomeScreenSwitchListener and fired by SWITCH_LOCKDOWN_HOME_SCREEN messages.
     */
    var homeScreenSwitchCallback: CallbackContext? = null
    /**
     * At most one receiver is registered at a time: re-registration unregisters the old one first,
     * and onDestroy unregisters the current one.
     */
    private var appInstallationReceiver: BroadcastReceiver? = null
    /**
     * Keys the DAO lookups, global settings and deployment preferences. It is copied once from the
     * host activity in pluginInitialize.
     */
    private var deviceId: String? = null
    private var appId: Int = 0
    private var environmentId: String? = null
    /**
     * Host activity cast once in pluginInitialize. It is used later to start activities and read
     * string resources.
     */
    private var context: CordovaBaseActivity? = null

    /**
     * Each branch turns an app-wide message into a kept-callback result for the matching stored
     * callback. Messages with any other action are ignored.
     */
    private val messageSubscriber: MessageSubscriber =
        MessageSubscriber { message ->
            when (message.action) {
                "MC_LOCKDOWN_SHOW_BADGE" -> {
                    // A null packageId makes JSONObject.put drop the key. Otherwise the page
                    // receives a string such as
                    // {"action":"showBadge","packageId":"com.example.mail"}.
                    val packageId = message.get("packageId") as String?
                    val data =
                            JSONObject().apply {
                                put("action", "showBadge")
                                put("packageId", packageId)
                            }
                    val result =
                            PluginResult(PluginResult.Status.OK, data.toString()).apply {
                                // keepCallback keeps the JavaScript callback alive, so later
                                // badges reach it too. Without it Cordova discards the callback
                                // after this result.
                                keepCallback = true
                            }
                    showBadgesCallback?.sendPluginResult(result)
                }
                "CATALOG_UPDATE" -> {
                    // Only the three success statuses notify the page, and the result carries no
                    // payload. The page has to fetch the list again itself, for example through
                    // getAppsMeta.
                    val status = message.get("status") as String?
                    if ("APP_INSTALL_SUCCESS" == status ||
                                    "APP_UPDATE_SUCCESS" == status ||
                                    "APP_DELETE_SUCCESS" == status
                    ) {
                        Logger.logDebug("[LockdownPlugin][appChangeReceiver] Snap app list updated $message")
                        val result =
                                PluginResult(PluginResult.Status.OK).apply { keepCallback = true }
                        appInstallationCallback?.sendPluginResult(result)
                    }
                }
                "SWITCH_LOCKDOWN_HOME_SCREEN" -> {
                    // The id is passed through as the result message and may be null if the
                    // message lacks it.
                    val homeScreenId = message.get("HOME_SCREEN_ID") as String?
                    val result =
                            PluginResult(PluginResult.Status.OK, homeScreenId).apply {
                                keepCallback = true
                            }
                    homeScreenSwitchCallback?.sendPluginResult(result)
                    Logger.logDebug(
                            "HOMESCREEN [LockdownPlugin][messageSubscriber] homeScreenId $homeScreenId"
                    )
                }
            }
        }

    /**
     * Injection must come before registerSubscriber because messengerUtils is lateinit. The cast
     * throws ClassCastException when the host is not a CordovaBaseActivity.
     */
    override fun pluginInitialize() {
        super.pluginInitialize()
        ServiceLocator.getInstance().getInjector().injectMembers(this)
        context = cordova.activity as CordovaBaseActivity
        deviceId = context?.tenantDeviceId
        // The !! throws if the activity reports no appId, which aborts initialization before the
        // subscriber is registered.
        appId = context?.appId!!
        environmentId = context?.environmentId
        messengerUtils.registerSubscriber(messageSubscriber)
    }

    /**
     * Dispatches only when hosted by LockdownAppActivity; in any other activity no handler runs
     * and the callback never gets a result. It returns true for every name, so Cordova never
     * reports an invalid action, even for unknown names. Names are compared ignoring case, except
     * onNotification, which must match exactly.
     */
    override fun execute(
            action: String,
            args: JSONArray,
            callbackContext: CallbackContext
    ): Boolean {
        if (cordova.activity is LockdownAppActivity) {
            when {
                action.equals(KEY_ACTION_MC_ACTION, ignoreCase = true) -> {
                    executeMCAction(args, callbackContext)
                }
                action.equals(KEY_ACTION_MC_MACRO, ignoreCase = true) -> {
                    // Macro resolution runs on the Cordova thread pool. Every other handler runs
                    // on the thread that called execute.
                    cordova.threadPool.execute { executeMCMacro(args, callbackContext) }
                }
                action.equals(KEY_ACTION_GET_NOTIFICATIONS, ignoreCase = true) -> {
                    executeGetNotifications(args, callbackContext)
                }
                action == KEY_ACTION_ON_NOTIFICATION -> {
                    registerOnNotificationListener(callbackContext)
                }
                action.equals(KEY_ACTION_REGISTER_NOTIFICATION_LISTENER, ignoreCase = true) -> {
                    registerNotificationListener(args, callbackContext)
                }
                action.equals(KEY_ACTION_UN_REGISTER_NOTIFICATION_LISTENER, ignoreCase = true) -> {
                    unRegisterNotificationListener(args, callbackContext)
                }
                action.equals(KEY_ACTION_GET_APPS_META, ignoreCase = true) -> {
                    getAppsMeta(args, callbackContext)
                }
                action.equals(KEY_ACTION_REGISTER_APPS_INSTALLATION_LISTENER, ignoreCase = true) ->
                        registerAppInstallationListener(args, callbackContext)
                action.equals(KEY_ENABLE_NOTIFICATION_DRAWER, ignoreCase = true) -> {
                    enableNotificationDrawer(args, callbackContext)
                }
                action.equals(KEY_DISABLE_NOTIFICATION_DRAWER, ignoreCase = true) -> {
                    disableNotificationDrawer(callbackContext)
                }
                action.equals(KEY_ACTION_REGISTER_HOME_SCREEN_SWITCH_LISTENER, ignoreCase = true) ->
                        registerHomeScreenSwitchListener(args, callbackContext)
            }
        }
        return true
    }


    private fun executeGetNotifications(args: JSONArray, callbackContext: CallbackContext) {
    }

    /**
     * Expects args[0] to be an object with scheme, uri and typeId. Exceptions thrown while
     * handling it are turned into an error result by the catch at the end.
     */
    private fun executeMCAction(args: JSONArray, callbackContext: CallbackContext) {

        try {
            val mcActionObject = args.optJSONObject(0)

            if (mcActionObject == null) {
                Logger.logError("[LockdownPlugin][executeMCAction] action is null")
                callbackContext.error("action is null")
                return
            }

            // optString returns an empty string for a missing key, so the check below also catches
            // an absent uri.
            val scheme = mcActionObject.optString("scheme")
            val uri = mcActionObject.optString("uri")

            if (uri.isNullOrEmpty()) {
                Logger.logError("[LockdownPlugin][executeMCAction] uri is null")
                callbackContext.error("uri is null")
                return
            }

            Logger.logDebug("[LockdownPlugin][executeMCAction]$uri")

            // This path returns before success or error is called, so the page's callback gets no
            // result for the drawer request.
            if (KEY_SHOW_NOTIFICATION_DRAWER == uri) {
                launchNotificationCentre()
                return
            }

            // optInt yields 0 when typeId is missing.
            val appTypeId = mcActionObject.optInt("typeId")
            if (!deviceId.isNullOrEmpty() &&
                            (appTypeId == AppType.MOBICONTROL_OR_APPSTORE.appTypeId ||
                                    appTypeId == AppType.CUSTOM.appTypeId) &&
                            !uri.startsWith(KEY_ACTION_LOGOUT_URI) &&
                            !uri.startsWith(KEY_ACTION_LOGIN_URI)
            ) {
                val packageId = getNativeORCustomAppTypePackageId(uri)
                Logger.logDebug(
                        "[LockdownPlugin][executeMCAction] Open snap app uri: $packageId"
                )
            }

            if (HTTP_SCHEME.equals(scheme, ignoreCase = true) ||
                            HTTPS_SCHEME.equals(scheme, ignoreCase = true)
            ) {
                handleHttpAndHttpsAction(uri)
            } else if (AppType.SNAP.appTypeId == appTypeId) {
                // MC managed Snap app
                Logger.logDebug("[LockdownPlugin][executeMCAction] Open snap app uri: $uri")
                val appGuid = uri.substringAfter("//")
                // triggerAppEvent dereferences deviceId with !!, so a null deviceId throws here
                // and the catch reports it as an error. This happens before the settings are
                // changed.
                triggerAppEvent(appTypeId, appGuid)
                globalSettingsManager.setCurrentGuid(deviceId)
                globalSettingsManager.setIsKioskWebApp(deviceId, false)
                openSnapApp(appGuid)
            } else if (getSotiLockdownActionPolicy() != null) {
                Logger.logDebug(
                        "[LockdownPlugin][executeMCAction] SotiLockdownActionPolicy is not null, " +
                                "sending action uri to MC agent to execute"
                )
                if (getSotiMacroResolverPolicy() != null) {
                    Logger.logDebug(
                            "[LockdownPlugin][executeMCAction] SotiMacroResolverPolicy is not null, " +
                                    "execute macro resolver API"
                    )
                    LockdownMacroResolver.resolveMacro(getSotiMacroResolverPolicy(), uri) { value: String ->
                        Logger.logDebug("[LockdownPlugin][executeMCAction] Value of $uri macro is :$value")
                        LockdownMacroResolver.performAction(getSotiLockdownActionPolicy(), value)
                    }
                } else {
                    Logger.logError(
                            "[LockdownPlugin][executeMCAction] SotiMacroResolverPolicy is null"
                    )

                }
            } else {
                Logger.logError(
                        "[LockdownPlugin][executeMCAction] SotiSnapBridge is null"
                )
            }
            // success is sent right away on every branch that reaches here, without waiting for
            // asynchronous macro resolution or the launched activity.
            Logger.logDebug("[LockdownPlugin][executeMCAction] executed MC action $uri")
            callbackContext.success()

        } catch (e: Exception) {
            // Catches synchronous failures only, such as JSON errors, cast errors or a null
            // deviceId. The exception message becomes the error text.
            Logger.logException("[LockdownPlugin][executeMCAction] failed to execute MC action $args", e)
            callbackContext.error(e.message)
        }
    }

    /**
     * The macro key must be a string at args[0]. The result is delivered only when the resolver
     * invokes its callback, so the page waits asynchronously for the resolved value.
     */
    private fun executeMCMacro(args: JSONArray, callbackContext: CallbackContext) {
        val key = args.getString(0)
        if (getSotiMacroResolverPolicy() != null) {
            Logger.logDebug("[LockdownPlugin][executeMCMacro] SotiMacroResolverPolicy is not null, " + "execute macro resolver API")
            LockdownMacroResolver.resolveMacro(getSotiMacroResolverPolicy(), key) { value: String ->
                Logger.logDebug("[LockdownPlugin][executeMCMacro] Value of $key is :$value")
                callbackContext.success(value)
            }
        } else {
            Logger.logError("[LockdownPlugin][executeMCMacro] SotiMacroResolverPolicy is null")
            callbackContext.error("SotiMacroResolverPolicy is null")
        }
    }

    private fun handleHttpAndHttpsAction(uri: String) {
        Logger.logDebug("[LockdownPlugin][handleHttpAndHttpsAction] Initiating web page for url: $uri")
        // openWebPage is posted to the UI thread because execute may be called from a non-UI
        // thread.
        getLockdownActivity().runOnUiThread { getLockdownActivity().openWebPage(uri) }
    }

    /**
     * Sends a message asking for the notifications drawer to be shown.
     */
    private fun launchNotificationCentre() {
        messengerUtils.sendMessage("MC_LOCKDOWN_SHOW_NOTIFICATIONS")
    }

    /**
     * First sends NO_RESULT with keepCallback, which acknowledges the call while keeping the
     * JavaScript callback open. It then stores the callback and asks the notification policy for
     * current notifications. Each notification yields its own showBadge result, so two
     * notifications from one package produce two results.
     */
    private fun registerOnNotificationListener(showBadgesCallback: CallbackContext) {
        val result = PluginResult(PluginResult.Status.NO_RESULT).apply { keepCallback = true }
        showBadgesCallback.sendPluginResult(result)
        this.showBadgesCallback = showBadgesCallback
        val notificationPolicy = getLockdownActivity().sotiNotificationPolicy
        if (notificationPolicy != null) {
            try {
                Logger.logDebug("[LockdownPlugin][registerOnNotificationListener] Fetching notifications")
                SotiPolicyInvoker.getNotifications(
                        notificationPolicy,
                        object : LockdownNotificationListener {
                            override fun onNotificationReceived(
                                notifications: List<StatusBarNotification?>
                            ) {
                                for (statusBarNotification in notifications) {
                                    // A null entry gives a null packageId, and put then leaves the
                                    // key out of the payload.
                                    val packageId = statusBarNotification?.packageName
                                    val data =
                                            JSONObject().apply {
                                                put("action", "showBadge")
                                                put("packageId", packageId)
                                            }
                                    val result =
                                            PluginResult(PluginResult.Status.OK, data.toString())
                                                    .apply { keepCallback = true }
                                    // Reads the field rather than the parameter, so a later
                                    // registration redirects results that arrive afterwards.
                                    this@LockdownPlugin.showBadgesCallback?.sendPluginResult(result)
                                }
                            }
                        }
                )
            } catch (e: Exception) {
                // A failed fetch is only logged, and the callback stays open without an error.
                Logger.logException("[LockdownPlugin][registerOnNotificationListener]", e)
            }
        }
    }

    private fun registerNotificationListener(args: JSONArray, callbackContext: CallbackContext) {
        Logger.logDebug("[LockdownPlugin][registerNotificationListener] Register notification listener")
    }

    private fun unRegisterNotificationListener(args: JSONArray, callbackContext: CallbackContext) {
        Logger.logDebug("[LockdownPlugin][unRegisterNotificationListener] Un-register notification listener")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug("[LockdownPlugin][onDestroy] ")
        // The receiver is unregistered only under a LockdownAppActivity host, matching execute,
        // the only place that can register it. The subscriber is removed in every case.
        if (cordova.activity is LockdownAppActivity) {
            if (null != appInstallationReceiver) {
                cordova.activity.unregisterReceiver(appInstallationReceiver)
            }
        }
        messengerUtils.unregisterSubscriber(messageSubscriber)
    }

    /**
     * Same pattern as the notification listener: send NO_RESULT with keepCallback, store the
     * callback, then attach a fresh receiver. The old receiver is unregistered first so that
     * repeated calls never leave two registered.
     */
    private fun registerAppInstallationListener(
            args: JSONArray,
            appInstallationCallback: CallbackContext
    ) {
        val pluginResult = PluginResult(PluginResult.Status.NO_RESULT)
        pluginResult.keepCallback = true
        appInstallationCallback.sendPluginResult(pluginResult)
        this.appInstallationCallback = appInstallationCallback

        appInstallationReceiver?.let { cordova.activity.unregisterReceiver(it) }
        appInstallationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // For package broadcasts, the scheme-specific part of
                    // "package:com.example.mail" is "com.example.mail". It is used only for
                    // logging.
                    Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED -> {
                        val packageUri = intent.data
                        Logger.logDebug(
                                "[LockdownPlugin][AppInstallationReceiver] native app list updated ${
                                    packageUri?.schemeSpecificPart
                                } ${intent.action}"
                        )
                        val pluginResult = PluginResult(PluginResult.Status.OK)
                        pluginResult.keepCallback = true
                        // The field is assigned before the receiver is registered, so it is set
                        // whenever broadcasts arrive.
                        this@LockdownPlugin.appInstallationCallback!!.sendPluginResult(pluginResult)
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI. A filter that declares no data scheme
        // would not match them.
        intentFilter.addDataScheme("package")
        cordova.activity.registerReceiver(appInstallationReceiver, intentFilter)
    }

    /**
     * Merges two sources into one map keyed by package name. Database rows go in first, then
     * installed native apps, so a package present in both keeps the installed-app entry.
     */
    private fun getAppsMeta(args: JSONArray, callbackContext: CallbackContext) {
        Logger.logDebug("[LockdownPlugin][getAppsMeta]")
        val appsMetaInfoMap: MutableMap<String?, NativeAppMetaData> = HashMap()

        val appDetailsList: List<AppConfigInfo?>? = appConfigDao.getAppDetailsList(deviceId)

        if (appDetailsList != null) {
            for (appConfigInfo in appDetailsList) {
                // The !! throws when the row or its appId is null, because this loop sits outside
                // the try below.
                val nativeAppMetaData = mcLockdownUtils?.loadAppMetaInfo(
                        appConfigInfo?.appId?.toInt()!!,
                        appConfigInfo.environmentId, appConfigInfo.deviceId
                )
                // Rows for which no metadata loads are skipped.
                nativeAppMetaData?.let { appsMetaInfoMap[it.`package`] = it }
            }
        }

        // If the fetch throws, the map keeps the database entries plus any installed apps already
        // added, and success is still sent.
        try {
            val appsMetaInfoList: List<NativeAppMetaData>? =
                    mcLockdownUtils?.fetchAllNativeApps(cordova.activity.packageManager)

            appsMetaInfoList?.let {
                for (mcFileMetaInfo in appsMetaInfoList) {
                    appsMetaInfoMap[mcFileMetaInfo.`package`] = mcFileMetaInfo
                }
            }
        } catch (e: Exception) {
            Logger.logException("[LockdownPlugin][getAppsMeta] Exception occurred", e)
        }
        // The page receives a JSON object whose keys are package names and whose values are the
        // metadata objects.
        callbackContext.success(gsonHelper?.toJson(appsMetaInfoMap))
    }

    private fun enableNotificationDrawer(args: JSONArray, callbackContext: CallbackContext) {
        (cordova.activity as LockdownAppActivity).enableLockdownAppDrawers()
        callbackContext.success()
    }

    private fun disableNotificationDrawer(callbackContext: CallbackContext) {
        (cordova.activity as LockdownAppActivity).disableLockdownAppDrawer()
        callbackContext.success()
    }

    private fun openSnapApp(appGuid: String) {
        val appConfigInfo = appConfigDao.getAppDetailByGuid(deviceId, appGuid)
        if (appConfigInfo != null && deviceId != null) {
            Logger.logDebug("[LockdownPlugin][openSnapApp] Launching app with appGuid: $appGuid")
            val appId = appConfigInfo.appId
            val tenantId = appConfigInfo.tenantId
            val uri = Uri.parse(
                "snap://launchmcmanageapp?appId=$appId" +
                        "&tenantId=$tenantId" +
                        "&deploymentId=${appSharedPreferences.getDeploymentId(deviceId)}" +
                        "&environmentId=${appConfigInfo.environmentId}" +
                        "&isMCManagedSnapApp=true"
            )
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK plus MULTIPLE_TASK starts the target in a separate task rather than on top
            // of the lockdown activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            // Limits intent resolution to that one package.
            intent.setPackage("net.quaritor.snap")
            context?.startActivity(intent)
        } else {
            // Reached when the guid has no database row or deviceId is null. The user sees a short
            // toast and the page still gets success from executeMCAction.
            uiHelper.showToast(
                    context?.getString(R.string.lockdown_app_not_available_msg),
                    Toast.LENGTH_SHORT
            )
            Logger.logError("[LockdownPlugin][openSnapApp] Unable to open Snap app with appGuid: $appGuid as it not exists in database")
        }
    }

    /**
     * This cast and the two policy getters below rely on execute having checked the activity type.
     * Both policies may be null, and callers check before use.
     */
    private fun getLockdownActivity(): LockdownAppActivity {
        return cordova.activity as LockdownAppActivity
    }

    private fun getSotiLockdownActionPolicy(): SotiLockdownActionPolicy? {
        return (cordova.activity as LockdownAppActivity).sotiLockdownActionPolicy
    }

    private fun getSotiMacroResolverPolicy(): SotiMacroResolverPolicy? {
        return (cordova.activity as LockdownAppActivity).sotiMacroResolverPolicy
    }

    private fun setActiveAppPackageId(appGuid: String?) {
        // Stores the given app guid as the active id, with null stored as an empty string.
        MCLockdownHelper.activeAppPackageId = appGuid ?: ""
    }

    /**
     * If the given scheme contains "//", returns the string after the //
     * otherwise returns the scheme without modifying it.
     *
     * @param scheme String.
     */
    private fun getNativeORCustomAppTypePackageId(scheme: String): String {
        val index = scheme.indexOf("//")
        return if (index != -1) {
            scheme.substring(index + 2)
        } else {
            scheme
        }
    }

    /**
     * Sends the lockdown app event before recording the active id. deviceId!! throws when no
     * device id was read.
     */
    private fun triggerAppEvent(appType: Int, appGuid: String) {
        val xtTriggerEventHelper = XTTriggerEventHelper()
        xtTriggerEventHelper.triggerLockdownAppEvent(deviceId!!, appType, appGuid)
        setActiveAppPackageId(appGuid)
    }

    /**
     * Stores the callback, then immediately sends the current home screen id with keepCallback.
     * Later switches arrive through SWITCH_LOCKDOWN_HOME_SCREEN messages on the same callback.
     */
    private fun registerHomeScreenSwitchListener(
            array: JSONArray,
            homeScreenSwitchCallback: CallbackContext
    ) {
        this.homeScreenSwitchCallback = homeScreenSwitchCallback
        val homeScreenId = getLockdownActivity().homeScreenId
        val pluginResult = PluginResult(PluginResult.Status.OK, homeScreenId)
        pluginResult.keepCallback = true
        homeScreenSwitchCallback.sendPluginResult(pluginResult)
        Logger.logDebug("HOMESCREEN [LockdownPlugin][registerHomeScreenSwitchListener] homeScreenId $homeScreenId")
    }

    /**
     * Action names here are matched in execute, and the URI prefixes and drawer URI are matched
     * against the uri field in executeMCAction.
     */
    companion object {
        private const val KEY_ACTION_MC_ACTION = "mcAction"
        private const val KEY_ACTION_MC_MACRO = "mcMacro"
        private const val KEY_ACTION_GET_NOTIFICATIONS = "getNotifications"
        private const val KEY_ACTION_ON_NOTIFICATION = "onNotification"
        private const val KEY_ACTION_REGISTER_NOTIFICATION_LISTENER = "registerNotificationListener"
        private const val KEY_ACTION_UN_REGISTER_NOTIFICATION_LISTENER =
                "unRegisterNotificationListener"
        /**
         * URIs with these prefixes are kept out of the package-id logging branch in
         * executeMCAction.
         */
        private const val KEY_ACTION_LOGOUT_URI = "logout://"
        private const val KEY_ACTION_LOGIN_URI = "login://"
        private const val KEY_SHOW_NOTIFICATION_DRAWER =
                "action://net.quaritor.mobicontrol.VIEW_NOTIFICATIONS"
        private const val KEY_ACTION_ON_LOGIN_EVENT = "onLogin"
        private const val KEY_ACTION_ON_LOGOUT_EVENT = "onLogout"
        private const val KEY_ACTION_GET_APPS_META = "getAppsMeta"
        private const val KEY_ACTION_REGISTER_APPS_INSTALLATION_LISTENER =
                "registerAppInstallationListener"
        private const val KEY_ENABLE_NOTIFICATION_DRAWER = "enableNotificationDrawer"
        private const val KEY_DISABLE_NOTIFICATION_DRAWER = "disableNotificationDrawer"
        private const val KEY_ACTION_REGISTER_HOME_SCREEN_SWITCH_LISTENER =
                "registerHomeScreenSwitchListener"
        private const val HTTP_SCHEME = "http://"
        private const val HTTPS_SCHEME = "https://"
    }
}
