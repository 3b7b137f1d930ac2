/*
 * Opens GroupListActivity so the user can pick groups, and relays the results to JavaScript.
 * pluginInitialize injects messengerUtils, copies the app, device and environment ids from the
 * host activity, and subscribes to messages. The showGroupList action keeps its callback open and
 * starts the activity with those ids plus the caller's options. registerSelectionChangeCallback
 * stores a second callback. Selection-change messages are forwarded on the UI thread to
 * onSelectionChange, while onActivityResult sends the final result or a cancel error and then
 * unsubscribes.
 */
package net.quaritor.snap.module.cordova.workflow

import messaging.MessageSubscriber
import messaging.MessengerUtils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.inject.Inject

import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity
import net.quaritor.snap.ui.activities.usergrouplist.GroupListActivity
import net.quaritor.snap.utils.Logger

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray

class GroupListPlugin : CordovaPlugin() {
    /**
     * These three ids are set in pluginInitialize and read by launchGroupListUI; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appId: String
    private lateinit var environmentId: String
    private lateinit var deviceId: String

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    /**
     * Replaced on every showGroupList call; onSelectionChange checks isInitialized because
     * messages can arrive before any such call.
     */
    private lateinit var callbackContext: CallbackContext

    private var selectionChangeCallback: CallbackContext? = null

    /**
     * Only GROUP_LIST_SELECTION_CHANGE_DATA is handled; its RESULT extra must be a String or null,
     * or the cast throws.
     */
    private val messageSubscriber = MessageSubscriber { message ->
        cordova.activity.runOnUiThread {
            when (message.action) {
                "GROUP_LIST_SELECTION_CHANGE_DATA" -> onSelectionChange(message.getExtra("RESULT") as String?)
            }
        }
    }

    private fun handleDataSearch(inputParams: JSONArray) {
        launchGroupListUI(inputParams)
    }

    private fun launchGroupListUI(inputParams: JSONArray) {
        val groupList = Intent(cordova.activity.applicationContext, GroupListActivity::class.java)
        // The first argument must be a JSON object; missing keys become an empty string, or false
        // for allowMultipleSelection.
        val jsonObj = inputParams.optJSONObject(0)
        val appVersion = jsonObj.optString("appVersion")
        val widgetDataGenyId = jsonObj.optString("widgetDataGenyId")
        val selectedGroups = jsonObj.optString("selectedGroups")
        val allowMultipleSelection = jsonObj.optBoolean("allowMultipleSelection")
        val args = Bundle()
        args.putString("appId", appId)
        args.putString("environmentId", environmentId)
        args.putString("deviceId", deviceId)
        args.putString("appVersion", appVersion)
        args.putString("widgetDataGenyId", widgetDataGenyId)
        args.putBoolean("allowMultipleSelection", allowMultipleSelection)
        args.putString("selectedGroups",selectedGroups)
        groupList.putExtras(args)
        cordova.startActivityForResult(this, groupList, ACTIVITY_CODE_GET_GROUP_LIST)
    }


    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        if (ACTION_GET_SHOW_GROUP_LIST == action) {
            messengerUtils.addSubscriber(messageSubscriber)
            this.callbackContext = callbackContext
            // NO_RESULT with keepCallback holds the JavaScript callback open, so selection updates
            // and the final result can use it later.
            val pluginResult = PluginResult(PluginResult.Status.NO_RESULT)
            pluginResult.keepCallback = true
            callbackContext.sendPluginResult(pluginResult)
            handleDataSearch(args)
        } else if (ACTION_SELECTION_CHANGE_CALLBACK == action) {
            val pluginResult = PluginResult(PluginResult.Status.OK)
            pluginResult.keepCallback = true
            selectionChangeCallback = callbackContext
            callbackContext.sendPluginResult(pluginResult)
        }
        // Returns true for every action, so unrecognized actions get no reply and no error.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.logDebug("[GroupListPlugin][onActivityResult]  : $requestCode, $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (ACTIVITY_CODE_GET_GROUP_LIST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // A RESULT_OK with no data sends nothing, which leaves the callback open.
                if (data != null) {
                    val response = data.getStringExtra("result")
                    val pluginResult = PluginResult(PluginResult.Status.OK, response)
                    // Setting keepCallback to false makes this the last result delivered on that
                    // callback.
                    pluginResult.keepCallback = false
                    callbackContext.sendPluginResult(pluginResult)
                }
            } else if (Activity.RESULT_CANCELED == resultCode) {
                Logger.logError("[GroupListPlugin][onActivityResult] Result is cancelled")
                callbackContext.error("Result is cancelled")
            }
            messengerUtils.removeSubscriber(messageSubscriber)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        messengerUtils.removeSubscriber(messageSubscriber)
    }


    /**
     * Updates go to the registered selection callback if there is one, otherwise to the
     * showGroupList callback; with neither, the update is dropped.
     */
    fun onSelectionChange(response: String?) {
        val pluginResult = PluginResult(PluginResult.Status.OK, response)
        pluginResult.keepCallback = true
        if (selectionChangeCallback != null) {
            selectionChangeCallback!!.sendPluginResult(pluginResult)
        } else if (::callbackContext.isInitialized) {
            callbackContext.sendPluginResult(pluginResult)
        }
    }

    companion object {
        private const val ACTIVITY_CODE_GET_GROUP_LIST = 13
        private const val ACTION_GET_SHOW_GROUP_LIST = "showGroupList"
        private const val ACTION_SELECTION_CHANGE_CALLBACK = "registerSelectionChangeCallback"
    }

    override fun pluginInitialize() {
        super.pluginInitialize()
        ServiceLocator.getInstance().injector.injectMembers(this)
        // The host activity must be a CordovaBaseActivity, or this cast throws ClassCastException.
        val cordovaBaseActivity = cordova.activity as CordovaBaseActivity
        appId = cordovaBaseActivity.appId.toString()
        deviceId = cordovaBaseActivity.tenantDeviceId
        environmentId = cordovaBaseActivity.environmentId
        messengerUtils.addSubscriber(messageSubscriber)
    }
}
