/*
 * Exposes three device-detail lookups to JavaScript through Cordova's execute entry point. Each
 * recognised action validates its arguments, then calls mobiControlHelper.getDeviceDetails with a
 * category, attribute and error-code mode. It passes an anonymous DeviceDetailsCallback that
 * forwards the helper's answer to the same CallbackContext as a success or an error. The injected
 * fields are only filled by pluginInitialize, so that must run before any action is executed.
 */
package net.quaritor.snap.module.cordova

import android.content.Context
import callbacks.DeviceDetailsCallback
import com.google.inject.Inject
import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.enrollment.utils.MobiControlHelper
import net.quaritor.snap.utils.Logger
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import app.types.ErrorCodeMode
import app.types.InfoCategory

class MCDeviceDetailsPluginV2 : CordovaPlugin() {

    /**
     * Filled by injectMembers in pluginInitialize and used only to format the invalid-attribute
     * error text.
     */
    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var mobiControlHelper: MobiControlHelper

    companion object {
        private const val GET_ANDROID_DEVICE_DETAILS = "getAndroidDeviceDetails"
        private const val IS_ENROLLED = "isEnrolled"
        private const val GET_CUSTOM_ATTRIBUTE_VALUE = "getCustomAttributeValue"
        private const val DEVICE_INFO = "device_info"
    }

    /**
     * Uses InfoCategory.CUSTOM_ATTRIBUTE with an empty category string, so the attribute name
     * alone selects the value the helper returns.
     */
    private fun getCustomAttributeValue(customAttributeName: String, callbackContext: CallbackContext) {
        val callback = object : DeviceDetailsCallback {
            override fun onSuccess(value: String) {
                sendSuccess(callbackContext, value)
            }

            override fun onError(error: String) {
                sendError(callbackContext, error)
            }
        }
        mobiControlHelper.getDeviceDetails(InfoCategory.CUSTOM_ATTRIBUTE, "", customAttributeName, ErrorCodeMode.WITH_ERROR_CODE, callback)
    }

    /**
     * Both category and attribute reach this method only after execute has rejected empty or
     * "null" values.
     */
    private fun getDeviceDetailsFromMC(category: String, attribute: String, callbackContext: CallbackContext) {
        val callback = object : DeviceDetailsCallback {
            override fun onSuccess(value: String) {
                sendSuccess(callbackContext, value)
            }

            override fun onError(error: String) {
                sendError(callbackContext, error)
            }
        }
        mobiControlHelper.getDeviceDetails(InfoCategory.DEVICE_INFO, category, attribute, ErrorCodeMode.WITH_ERROR_CODE, callback)
    }

    /**
     * Reuses the device-info lookup with the fixed category "device_info" and attribute
     * "isEnrolled", so the returned text is whatever the helper produces for that pair.
     */
    private fun isMCEnrolled(callbackContext: CallbackContext) {
        val callback = object : DeviceDetailsCallback {
            override fun onSuccess(value: String) {
                sendSuccess(callbackContext, value)
            }

            override fun onError(error: String) {
                sendError(callbackContext, error)
            }
        }
        mobiControlHelper.getDeviceDetails(InfoCategory.DEVICE_INFO, DEVICE_INFO, IS_ENROLLED, ErrorCodeMode.WITH_ERROR_CODE, callback)
    }

    private fun sendError(callbackContext: CallbackContext, error: String) {
        callbackContext.error(error)
    }

    private fun sendSuccess(callbackContext: CallbackContext, status: String) {
        callbackContext.success(status)
    }

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        try {
            if (GET_ANDROID_DEVICE_DETAILS == action) {
                // A missing index also yields "", for example args ["os"] gives attribute "" and
                // is rejected below.
                val category = args.optString(0, "")
                val attribute = args.optString(1, "")
                // Rejects an empty value or a value that is exactly "null" in any case. optString
                // turns a JSON null into the text "null", while names like "Nullable" are
                // accepted.
                if (category.isNullOrEmpty() || category.equals("null", true)) {
                    // Category is checked before attribute, so when both are invalid the message
                    // shows only the category value.
                    val errorMessage = context.getString(R.string.mc_device_details_invalid_attribute, category)
                    sendError(callbackContext, errorMessage)
                } else if (attribute.isNullOrEmpty() || attribute.equals("null", true)) {
                    val errorMessage = context.getString(R.string.mc_device_details_invalid_attribute, attribute)
                    sendError(callbackContext, errorMessage)
                } else {
                    getDeviceDetailsFromMC(category, attribute, callbackContext)
                }
            } else if (IS_ENROLLED == action) {
                isMCEnrolled(callbackContext)
            } else if (GET_CUSTOM_ATTRIBUTE_VALUE == action) {
                val customAttributeName = args.optString(0, "")
                // The same empty-or-"null" rule as for device details applies to the single custom
                // attribute name.
                if (customAttributeName.isNullOrEmpty() || customAttributeName.equals("null", true)) {
                    val errorMessage =
                        context.getString(R.string.mc_device_details_invalid_attribute, customAttributeName)
                    sendError(callbackContext, errorMessage)
                } else {
                    getCustomAttributeValue(customAttributeName, callbackContext)
                }
            }
            } catch (e: Exception) {
            // Any exception is logged and reported to JS as a fixed generic error. This includes
            // an uninitialised lateinit field when execute runs before injection.
            Logger.logException("[DeviceDetailsPlugin][execute] exception observed while action $action", e)
            sendError(callbackContext, "Exception occured")
        }
        // Returns true on every path, including after an exception, so the outcome reaches JS only
        // through callbackContext.
        return true
    }

    override fun pluginInitialize() {
        super.pluginInitialize()
        // Must complete before execute is used, because each handled action reads an injected
        // field.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }
}
