/*
 * Exposes device lookups to the web layer as a Cordova plugin: each supported action is forwarded
 * to mobiControlHelper.getDeviceDetails with an info category, a category string and a key, and
 * the asynchronous answer is relayed through the callback context. Members are injected from the
 * service locator in pluginInitialize, which must run before execute touches mobiControlHelper.
 * Every path answers through success or an OK plugin result, so invalid input and lookup errors
 * reach the script as an empty string, error text or false rather than as a rejection.
 */
package net.quaritor.snap.module.cordova

import com.google.inject.Inject
import callbacks.DeviceDetailsCallback
import app.types.ErrorCodeMode
import app.types.InfoCategory
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper
import net.quaritor.snap.utils.Logger
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray

/**
 * Cordova plugin for Cordova MCDeviceDetails APIs.
 */
class MCDeviceDetailsPlugin : CordovaPlugin() {

    /**
     * Set only by injectMembers in pluginInitialize; a use before that throws, which execute
     * catches and answers with an empty string.
     */
    @Inject
    private lateinit var mobiControlHelper: MobiControlHelper

    /**
     * Execute method of the MCDeviceDetailsPlugin.
     * If the method matches the action obtained Device details.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        try {
            // An action matching no branch still returns true below, but the callback is never
            // invoked for it.
            when (action) {
                GET_ANDROID_DEVICE_DETAILS -> {
                    val category = args.optString(0, "")
                    val key = args.optString(1, "")
                    // optString turns a JSON null into the text "null", so that text is rejected
                    // like an empty string; for example ("system", "null") resolves with ""
                    // without calling the helper.
                    if (category.isNotEmpty() && key.isNotEmpty() && !category.equals("null", true) && !key.equals("null", true)) {
                        getDeviceDetailsFromMC(category, key, callbackContext)
                    } else {
                        callbackContext.success("")
                    }
                }
                IS_ENROLLED -> {
                    isMCEnrolled(callbackContext)
                }
                GET_CUSTOM_ATTRIBUTE_VALUE -> {
                    val key = args.optString(0, "")
                    if (key.isNotEmpty() && !key.equals("null", true)) {
                        getCustomAttributeValue(key, callbackContext)
                    } else {
                        callbackContext.success("")
                    }
                }
            }
        } catch (exception: Exception) {
            // Any exception resolves with an empty string, so the script never sees a failure for
            // this call.
            callbackContext.success("")
            Logger.logException("[DeviceDetailsPlugin][execute] exception observed while action $action", exception)
        }
        return true
    }

    override fun pluginInitialize() {
        super.pluginInitialize()
        // Get injector and inject MC class using it
        val injector = ServiceLocator.getInstance().getInjector()
        injector.injectMembers(this)
    }

    /**
     * Gets Mobicontrol details.
     */
    private fun getDeviceDetailsFromMC(category: String, key: String, callbackContext: CallbackContext) {
        mobiControlHelper.getDeviceDetails(
            InfoCategory.DEVICE_INFO,
            category,
            key,
            ErrorCodeMode.WITHOUT_ERROR_CODE,
            object : DeviceDetailsCallback {
                override fun onSuccess(value: String) {
                    callbackContext.success(value)
                }

                override fun onError(error: String) {
                    // Error text is delivered through success, so the script can only tell it from
                    // a real value by its content.
                    callbackContext.success(error)
                }
            })
    }

    private fun isMCEnrolled(callbackContext: CallbackContext) {
        mobiControlHelper.getDeviceDetails(
            InfoCategory.DEVICE_INFO,
            DEVICE_INFO,
            IS_ENROLLED,
            ErrorCodeMode.WITHOUT_ERROR_CODE,
            object : DeviceDetailsCallback {
                override fun onSuccess(value: String) {
                    // String.toBoolean is true only for "true" in any letter case; any other
                    // reply, including error text in onError, yields false.
                    val result: PluginResult = PluginResult(PluginResult.Status.OK, value.toBoolean())
                    callbackContext.sendPluginResult(result)
                }

                override fun onError(error: String) {
                    val result: PluginResult = PluginResult(PluginResult.Status.OK, error.toBoolean())
                    callbackContext.sendPluginResult(result)
                }
            })
    }

    private fun getCustomAttributeValue(key: String, callbackContext: CallbackContext) {
        // Custom attributes are looked up by key alone, so the category string is left empty.
        mobiControlHelper.getDeviceDetails(
            InfoCategory.CUSTOM_ATTRIBUTE,
            "",
            key,
            ErrorCodeMode.WITHOUT_ERROR_CODE,
            object : DeviceDetailsCallback {
                override fun onSuccess(value: String) {
                    callbackContext.success(value)
                }

                override fun onError(error: String) {
                    callbackContext.success(error)
                }
            })
    }

    companion object {
        private const val GET_ANDROID_DEVICE_DETAILS = "getAndroidDeviceDetails"
        private const val IS_ENROLLED = "isEnrolled"
        private const val GET_CUSTOM_ATTRIBUTE_VALUE = "getCustomAttributeValue"
        private const val DEVICE_INFO = "device_info"
    }
}
