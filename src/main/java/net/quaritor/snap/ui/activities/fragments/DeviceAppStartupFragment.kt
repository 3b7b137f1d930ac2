/*
 * Drives the startup screen for one device: it asks the backend for the device's startup app and
 * then either launches that app or opens the device catalogue. onCreateView reads the device id,
 * and prepareScreen subscribes to the messenger and queues a metadata task whose result comes back
 * through onSuccess or onFailure. A successful response is stored in startupData and handed to
 * startupManager. StartUpListener reports the manager's decision, which becomes a messenger
 * message. Installation results arrive through messageSubscriber and are checked against
 * startupData. The subscription ends in onDetach, and the API 33 back callback is removed in
 * onDestroyView.
 */
package net.quaritor.snap.ui.activities.fragments

import messaging.Message2
import messaging.MessageSubscriber
import messaging.MessengerUtils
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.inject.Inject
import startup.StartupAppInfoRequest
import startup.StartupRequest
import startup.StartupResponse
import dialogs.AppMode
import net.quaritor.snap.utils.AppType
import preferences.AppSharedPreferences
import nb.AppMetaInfoRequest
import nb.MetaInfoTask
import app.network.NetworkResponse
import net.quaritor.snap.R
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.databinding.AppStartupLayoutBinding
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.ui.activities.CatalogueActivity
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import net.quaritor.snap.utils.StartAppManager
import startup.StartupAppInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * [DeviceAppStartupFragment] sends the startup app metadata request and, on app installation success,
 * launches the startup app; otherwise it opens the device catalogue.
 */
class DeviceAppStartupFragment : Fragment(), NetworkCallback {
    /**
     * Set by newInstance and set again from the arguments bundle in onCreateView.
     * openDeviceCatalogue requires it to be non-null.
     */
    private var deviceId: String? = null

    /**
     * Assigned in onCreateView. getBinding asserts it is non-null, so it can only be used after
     * inflation.
     */
    private var binding: AppStartupLayoutBinding? = null

    /**
     * Kept only on API 33 and later, so that onDestroyView can unregister the same instance it
     * registered.
     */
    private var backInvokedCallback: OnBackInvokedCallback? = null

    /**
     * This and the other injected fields are filled by the init block during construction, so they
     * are ready before any lifecycle callback runs.
     */
    @Inject
    private lateinit var messengerUtils : MessengerUtils

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var appConfigDao: AppConfigDao

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var startupManager: StartAppManager

    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    /**
     * Holds the last successful StartupRequest from onSuccess. While it or its startupAppInfo is
     * null, handleOpenStartupApp ignores installation success messages.
     */
    private var startupData : StartupRequest? = null

    /**
     * startupManager.handleStartupApp uses this to report its decision. The implementation in
     * startDeviceStartup turns each callback into a messenger message.
     */
    interface  StartUpListener{
        fun onOpenCatalogue(isCatalogueSyncRequired:Boolean)
        fun onLaunchStartUpApp(deviceId:String, appId:String, environmentId:String, isCatalogueSyncRequired:Boolean)
    }

    companion object Factory {

        //Shared messages variable
        private const val DEVICE_ID_KEY = "DEVICE_ID"

        private const val LOG_TAG = "[DeviceAppStartupFragment]"

        /**
         * The id is stored both as a field and in the arguments bundle under DEVICE_ID_KEY.
         * onCreateView reads the bundle copy, which is also kept if the system recreates the
         * fragment.
         */
        fun newInstance(deviceId: String): DeviceAppStartupFragment {
            val fragment = DeviceAppStartupFragment()
            fragment.setDeviceId(deviceId)
            val bundle = Bundle()
            bundle.putString(DEVICE_ID_KEY, deviceId)
            fragment.arguments = bundle
            return fragment
        }
    }

    init{
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /**
     * Only POST_APP_INSTALLATION messages whose deviceId extra equals this fragment's id are
     * handled; all others are dropped. The deviceId, appId, environmentId and appVersion extras
     * are cast with as String, so a missing or non-string value throws.
     */
    private val messageSubscriber = object : MessageSubscriber {
        override fun onReceiveMessage(appMessage: Message2) {
            when (appMessage.messageName) {
                "POST_APP_INSTALLATION" -> {
                    val deviceId = appMessage.getExtra("deviceId") as String
                    if (deviceId == this@DeviceAppStartupFragment.deviceId) {
                        // Any status other than APP_INSTALL_SUCCESS, including a missing one,
                        // opens the catalogue without a resync.
                        if ("APP_INSTALL_SUCCESS" == appMessage.getExtra("status")) {
                            Logger.logDebug(
                                "$LOG_TAG[MessageSubscriber] app installation command status is success, opening startup app"
                            )
                            handleOpenStartupApp(
                                deviceId,
                                appMessage.getExtra("appId") as String,
                                appMessage.getExtra("environmentId") as String,
                                appMessage.getExtra("appVersion") as String
                            )
                        } else {
                            Logger.logError("$LOG_TAG[MessageSubscriber] app installation command status is failed, opening catalogue page")
                            //Open software catalogue page
                            openDeviceCatalogue()
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the device's launcher app config from the DAO and passes this fragment as the
     * NetworkCallback. The response therefore comes back through onSuccess or onFailure.
     */
    private fun initiateStartUpApi() {
        val appConfigInfo = appConfigDao.getLauncherApp(deviceId)

        val metaInfoRequest = AppMetaInfoRequest(
            networkHelper, appSharedPreferences, gsonHelper,
            deviceId, appConfigInfo, this, AppType.START_UP_APP
        )

        // The group key is the device id joined with a fixed suffix. For example, "abc" becomes
        // "abcDEVICE_APP_STARTUP_INFO_TASK_GROUP", so each device gets its own group. If addTask
        // throws either caught exception, the fragment falls back to the catalogue.
        try {
            //Fire metadata request
            taskPoolManager.addTask(
                deviceId + "DEVICE_APP_STARTUP_INFO_TASK_GROUP",
                MetaInfoTask(metaInfoRequest),
                ParallelTaskGroup::class.java
            )
        } catch (illegalAccessException: IllegalAccessException) {
            Logger.logException(
                "$LOG_TAG[initiateStartUpAPI] error occurred",
                illegalAccessException
            )
            openDeviceCatalogue()
        } catch (exception: InstantiationException) {
            Logger.logException(
                "$LOG_TAG[initiateStartUpAPI] error occurred",
                exception
            )
            openDeviceCatalogue()
        }
    }

    /**
     * Open device catalogue fragment for selected device
     */
    private fun openDeviceCatalogue(reSync : Boolean = false) {

         Logger.logDebug("$LOG_TAG[openDeviceCatalogueFragment] ")
         // ConcurrentHashMap accepts no null values, and deviceId!! throws first if the id is
         // missing. reSync defaults to false.
         val msgMap: MutableMap<String, Any> = ConcurrentHashMap()
         msgMap["deviceId"] = deviceId!!
         msgMap["IS_CATALOGUE_SYNC_REQUIRED"] = reSync
         messengerUtils.sendMessage("OPEN_DEVICE_CATALOGUE_FRAGMENT", msgMap)
    }

    /**
     * reSync is false when called from handleOpenStartupApp. The listener path passes on whatever
     * value startupManager chose.
     */
    private fun launchStartUpApp(deviceId: String, appId: String, environmentId: String,  reSync : Boolean = false) {

        val msgMap: MutableMap<String, Any> = ConcurrentHashMap()
        msgMap["deviceId"] = deviceId
        msgMap["appId"] = appId
        msgMap["environmentId"] = environmentId
        msgMap["IS_CATALOGUE_SYNC_REQUIRED"] = reSync
        messengerUtils.sendMessage("LAUNCH_START_UP_APP", msgMap)
    }

    private fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    /**
     * Throws if called before onCreateView has inflated the layout.
     */
    private fun getBinding(): AppStartupLayoutBinding {
        return binding!!
    }

    /**
     * After the startup app is installed, the app download callback is received; if it belongs to the startup app then open it
     */
    private fun handleOpenStartupApp(deviceId: String, appId: String,
                                     environmentId: String, appVersion:String) {
        Logger.logDebug("$LOG_TAG[handleOpenStartupApp]  Startup app is downloaded successfully, launching app")
        // Returns without effect when startupData or its startupAppInfo is null.
        startupData?.let {
            it.startupAppInfo?.let { appData ->
                run {
                    val startupAppData : StartupAppInfo? = startupData?.startupAppInfo;
                    // A launch needs all four values to match: this fragment's device, the appId
                    // (compared by its string form, so a stored 42 matches "42"), the
                    // environmentId and the appVersion. A mismatch is only logged and does not
                    // open the catalogue.
                    if (startupAppData != null && this.deviceId == deviceId && startupAppData.appId.toString() == appId
                        && startupAppData.environmentId == environmentId && startupAppData.appVersion == appVersion) {
                        // The app mode is set to LAUNCHER before the launch message is sent.
                        startupManager.updateAppMode(deviceId, appId, environmentId, AppMode.LAUNCHER.appMode)
                        launchStartUpApp(deviceId, appId, environmentId)
                    } else {
                        Logger.logDebug(
                            "$LOG_TAG[handleOpenStartupApp] Received callback for some other app with appId: $appId, do nothing"
                        )
                    }
                }
            }
        }
    }

    private fun startDeviceStartup(startupRequest: StartupRequest, startupAppInfoRequest: StartupAppInfoRequest){
        // Does nothing when deviceId is null. Otherwise the parsed response and the original
        // request both go to startupManager, which picks the outcome through the listener.
        this.deviceId?.let {
            startupManager.handleStartupApp(it, startupRequest, object : StartUpListener {
                override fun onOpenCatalogue(isCatalogueSyncRequired: Boolean) {
                    openDeviceCatalogue(isCatalogueSyncRequired)
                }
                override fun onLaunchStartUpApp(deviceId: String, appId: String, environmentId: String, isCatalogueSyncRequired: Boolean
                ) {
                    launchStartUpApp(deviceId,appId,environmentId, isCatalogueSyncRequired)
                }
            },startupAppInfoRequest)
        }
    }

    private fun prepareScreen() {
        // The startup status for this device is set to false before subscribing and before the
        // in-progress check below.
        appSharedPreferences.updateStartupStatus(this.deviceId, false)

        // Called on every onCreateView. The matching unsubscribe happens in onDetach.
        messengerUtils.subscribe(messageSubscriber)
        var toolbar = this.activity?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.visibility = View.GONE

        // The metadata request is only queued when isStartupInProgress reports false for this
        // device.
        if(!appSharedPreferences.isStartupInProgress(this.deviceId)){
            //Initiate start up api
            initiateStartUpApi()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AppStartupLayoutBinding.inflate(inflater,container,false)
        // requireArguments throws if the fragment has no arguments, so it must be built through
        // newInstance.
        this.deviceId = requireArguments().getString(DEVICE_ID_KEY)
        prepareScreen()
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration waits until the view exists, because the pre-API 33 path ties its callback
        // to viewLifecycleOwner.
        registerBackHandler()
    }

    fun registerBackHandler() {
        // API 33 and later use OnBackInvokedDispatcher. Older versions use an always-enabled
        // OnBackPressedCallback tied to the view lifecycle. Both delegate only when hosted by
        // CatalogueActivity.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val callback = OnBackInvokedCallback {
                Logger.logError("[DeviceStartupFragment][onViewCreated][onBackInvoked] back press received here")
                if (this.activity is CatalogueActivity) {
                    (this.activity as CatalogueActivity).onBackPress()
                }
            }
            // Saved so that onDestroyView can unregister it from the activity's dispatcher.
            backInvokedCallback = callback
            requireActivity().onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback
            )
        } else {
            // This callback is bound to viewLifecycleOwner and is removed when the view lifecycle
            // is destroyed, so onDestroyView needs no manual cleanup for it.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        Logger.logError("[DeviceStartupFragment][onViewCreated][handleOnBackPressed] back press received here")
                        if (activity is CatalogueActivity) {
                            (activity as CatalogueActivity).onBackPress()
                        }
                    }
                })
        }
    }

    override fun onDestroyView() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Only the API 33 path needs manual removal. The field is cleared on every API level.
            backInvokedCallback?.let { activity?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(it) }
        }
        backInvokedCallback = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // The subscriber stays active from prepareScreen until detach, so installation messages
        // can still arrive after the view is destroyed.
        messengerUtils.unsubscribe(messageSubscriber)
        super.onDetach()
    }

    /**
     * Any network failure opens the catalogue without a resync.
     */
    override fun onFailure(response: NetworkResponse?) {
        openDeviceCatalogue()
    }

    override fun onSuccess(response: NetworkResponse?) {

        // The request body that was sent is parsed back, because startDeviceStartup needs it as
        // the StartupAppInfoRequest. originRequest!! below throws if parsing yields null.
        val originRequest = gsonHelper.fromJson(response?.request?.body,StartupAppInfoRequest::class.java)
        val startupAppResponse = gsonHelper.fromJson(response?.body,
            StartupResponse::class.java)
        // There are three outcomes. A failed status opens the catalogue, success with null or
        // error data also opens it, and otherwise the data is stored and startup begins.
        if(startupAppResponse.isSuccess){
            if(null == startupAppResponse.data ||  startupAppResponse.data.isError){
                //if error occurred during handling response then open the catalogue
                openDeviceCatalogue()
            }else{
                // The data is stored before startDeviceStartup, so later installation messages can
                // be matched against it in handleOpenStartupApp.
                this.startupData = startupAppResponse.data;
                startDeviceStartup(startupAppResponse.data, originRequest!!)
            }
        }else{
            //if message is with failed status open the catalogue
            openDeviceCatalogue()
        }
    }
}
