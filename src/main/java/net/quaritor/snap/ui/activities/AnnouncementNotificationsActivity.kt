/*
 * Routes a tapped announcement or workflow notification to the right screen, using app,
 * environment, tenant, device and announcement ids read from the launching intent in onCreate. If
 * the app has a stored config, an announcement click opens AnnouncementDetailActivity with the
 * announcement serialized to JSON. If that announcement is not available locally, a local
 * broadcast receiver is registered, a fading overlay is shown and the announcement is requested;
 * the lookup is retried when announcementUpdateBroadcast arrives. A workflow click sends the user
 * to CatalogueActivity or opens the app through IdP login or the multi-app manager. The ids are
 * kept in fields so the receiver and helper methods can build intents after onCreate has returned.
 */
package net.quaritor.snap.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import announcement.AnnouncementManager
import announcement.Announcement
import announcement.DeviceAnnouncementRequest
import appmodel.AppAsset
import com.google.inject.Inject
import contract.AppRenderListener
import contract.ContractManager
import net.quaritor.snap.R
import net.quaritor.snap.application.MADPApplication
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.idplogin.IdpLoginHelper
import net.quaritor.snap.module.multiapps.MultiAppsManager
import net.quaritor.snap.ui.activities.base.BaseActivity
import net.quaritor.snap.utils.AppType
import net.quaritor.snap.utils.AppTypeUtils
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.UiHelper
import preferences.AppSharedPreferences

/**
 * Implements AppRenderListener so that the activity can pass itself to contract.prepare when it
 * builds the detail intent.
 */
class AnnouncementNotificationsActivity : BaseActivity(), AppRenderListener {

    @Inject
    private lateinit var contractManager: ContractManager

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var uiHelper: UiHelper

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var appConfigDao: AppConfigDao

    @Inject
    private lateinit var idpLoginHelper: IdpLoginHelper

    @Inject
    private lateinit var appTypeUtils: AppTypeUtils

    @Inject
    private lateinit var multiAppsManager: MultiAppsManager

    @Inject
    private lateinit var announcementManager: AnnouncementManager

    /**
     * These defaults are overwritten in onCreate. A missing extra becomes "0" for environment and
     * tenant, an empty string for device and announcement ids, and 0 for appId.
     */
    private var environmentId = ""
    private var tenantId = ""
    private var deviceId = ""
    private var appId = 0
    private var appAnnouncementId = ""
    /**
     * This value and lastViewTaskId are copied from MADPApplication in onCreate and passed on only
     * as extras to the detail screen.
     */
    private var isLastViewAnAgentView = true
    private var lastViewTaskId = -1
    /**
     * Set to this activity in onCreate before the receiver is registered. This matters because the
     * receiver dereferences it with !!.
     */
    private var context: Context? = null
    private var appRenderListener: AppRenderListener? = null

    private lateinit var loadingOverlay: View

    /**
     * Fades the full-screen overlay in or out over 150 ms. It is visible while an announcement
     * request is in flight.
     */
    private fun showLoading(show: Boolean) {
        // Cancelling first stops an unfinished fade-out. A cancelled animation does not run its
        // end action, so it cannot hide the overlay after a later show.
        loadingOverlay.animate().cancel()
        if (show) {
            loadingOverlay.bringToFront()
            loadingOverlay.visibility = View.VISIBLE
            loadingOverlay.alpha = 0f
            loadingOverlay.animate()
                .alpha(1f)
                .setDuration(150)
                .start()
        } else {
            // The overlay is set to GONE only after the fade finishes, so it stops blocking
            // touches once it is invisible.
            loadingOverlay.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction {
                    loadingOverlay.visibility = View.GONE
                }
                .start()
        }
    }

    /**
     * Registered only when the announcement was missing locally. It then finishes the flow started
     * by the request made in onCreate.
     */
    private val announcementsLoadedAndSavedMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // Runs the same local lookup again. If the id is still not found, the user gets the
            // not-found toast and goes to the catalogue.
            val announcement = getAnnouncement()
            if (announcement != null) {
                showAnnouncementDetail(ctxt, announcement, AnnouncementDetailActivity::class.java)
            } else {
                showAppNotFoundToastShowCatalogueActivity()
            }

            // Unregisters itself after the first broadcast, so a later announcementUpdateBroadcast
            // cannot start a second navigation.
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(this)
        }
    }

    /**
     * Does a linear search over the announcements the manager returns for this device, app and
     * environment. It returns the first one whose id equals appAnnouncementId, or null when none
     * match or the list is empty.
     */
    private fun getAnnouncement(): Announcement? {
        val announcements =
            announcementManager.getAnnouncements(deviceId, appId, environmentId, false)

        announcements.forEach {
            if (it.id == appAnnouncementId) {
                return it
            }
        }
        return null
    }

    /**
     * Builds the intent for cls with the announcement JSON and the routing extras, lets the
     * contract prepare it, starts it and then finishes this activity.
     */
    private fun showAnnouncementDetail(
        context: Context,
        announcement: Announcement?,
        cls: Class<*>
    ) {
        // Hides the overlay in case it was shown for a request before leaving.
        showLoading(false)
        val intent = Intent(context, cls)
        val announcementString = gsonHelper.toJson(announcement)
        intent.putExtra("announcement", announcementString)
        intent.putExtra("deviceId", deviceId)
        intent.putExtra("appId", appId)
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId)
        intent.putExtra("INTENT_EXTRA_IS_LAST_VIEW_AN_AGENT_VIEW", isLastViewAnAgentView)
        intent.putExtra("INTENT_EXTRA_LAST_VIEW_TASK_ID", lastViewTaskId)
        // Passes appRenderListener, which is this activity. Its applyThemeToIntents writes the
        // PrimaryColor and StatusBarColor extras into any intent it is given.
        val contract = contractManager.getContract(deviceId, appId, environmentId)
        contract.prepare(deviceId, appId, environmentId, appRenderListener, intent)
        startActivity(intent)
        finishSelf()
    }

    override fun applyThemeToIntents(primaryColor: String?, statusBarColor: String?, intent: Intent?) {
        if (intent != null) {
            intent.putExtra("PrimaryColor", primaryColor)
            intent.putExtra("StatusBarColor", statusBarColor)
        }
    }

    /**
     * Used when the app config is missing or the announcement still cannot be found after the
     * broadcast. It sends the ids to CatalogueActivity with the announcement-click action.
     */
    private fun showAppNotFoundToastShowCatalogueActivity() {
        uiHelper.showToastResource(R.string.app_not_found, Toast.LENGTH_SHORT)
        val intent = Intent(baseContext, CatalogueActivity::class.java)
        intent.putExtra(
            "action",
            "actionHandleAnnouncementClick"
        )
        intent.putExtra("appId", appId)
        intent.putExtra("environmentId", environmentId)
        intent.putExtra("tenantId", tenantId)
        intent.putExtra("deviceId", deviceId)
        // If CatalogueActivity is already in the task, the activities above it are cleared and the
        // existing instance receives this intent, so no second copy is created.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finishSelf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first because every later step reads the lateinit fields. Reading one
        // before injection throws UninitializedPropertyAccessException.
        ServiceLocator.getInstance().injector.injectMembers(this)
        super.onCreate(savedInstanceState)
        isLastViewAnAgentView = MADPApplication.isLastViewAnAgentView()
        lastViewTaskId = MADPApplication.getLastViewTaskId()
        setContentView(R.layout.activity_announcement_notifications)
        loadingOverlay = findViewById<View>(R.id.loadingOverlay)!!
        context = this
        appRenderListener = this

        val action = intent?.getStringExtra("action") ?: ""
        // For example, an extra of "42" gives 42 and a missing extra gives 0. A value that is not
        // a number makes toInt throw NumberFormatException.
        appId = (intent?.getStringExtra("appId") ?: "0").toInt()
        environmentId =
            intent?.getStringExtra("environmentId") ?: "0"
        tenantId = intent?.getStringExtra("tenantId") ?: "0"
        deviceId = intent?.getStringExtra("deviceId") ?: ""
        appAnnouncementId =
            intent?.getStringExtra("AppAnnouncementId") ?: ""

        // Read before branching, but used only in the workflow-notification branch.
        val isWorkflowEnabled = appSharedPreferences.isWorkflowEnabled(deviceId)

        // Every action path requires a stored app config for this app, device and environment.
        // Without one, the user goes straight to the catalogue.
        if (null != appConfigDao.getAppDetailById(appId, deviceId, environmentId)) {
            when {
                "actionHandleAnnouncementClick" == action -> {
                    // Both "0" and an empty string mean that no specific announcement was
                    // targeted.
                    if (appAnnouncementId != "0" && appAnnouncementId.isNotEmpty()) {
                        val announcement = getAnnouncement()
                        if (announcement != null) {
                            showLoading(false)
                            showAnnouncementDetail(
                                context!!,
                                announcement,
                                AnnouncementDetailActivity::class.java
                            )
                        } else {
                            // The receiver is registered before the request is sent, so the
                            // completion broadcast cannot arrive while nothing is listening.
                            LocalBroadcastManager.getInstance(this).registerReceiver(
                                announcementsLoadedAndSavedMessageReceiver,
                                IntentFilter("announcementUpdateBroadcast")
                            )
                            val request = DeviceAnnouncementRequest().apply {
                                setAnnouncementId(appAnnouncementId)
                                setAppId(this@AnnouncementNotificationsActivity.appId)
                                setDeviceId(this@AnnouncementNotificationsActivity.deviceId)
                                setEnvironmentId(this@AnnouncementNotificationsActivity.environmentId)
                            }
                            showLoading(true)
                            // Posting to the overlay's message queue runs the request after
                            // onCreate returns, so the fade-in can begin first.
                            loadingOverlay.post {
                                announcementManager.requestAnnouncement(request)
                            }
                        }
                    } else {
                        // With no announcement id, the same extras go to CatalogueActivity instead
                        // of a detail screen.
                        showAnnouncementDetail(context!!, null, CatalogueActivity::class.java)
                    }
                }
                "actionHandleWorkflowNotificationClick" == action -> {
                    // With workflow disabled, the notification is handed to CatalogueActivity with
                    // the same action and ids.
                    if (!isWorkflowEnabled) {
                        val intent = Intent(baseContext, CatalogueActivity::class.java)
                        intent.putExtra(
                            "action",
                            "actionHandleWorkflowNotificationClick"
                        )
                        intent.putExtra("appId", appId)
                        intent.putExtra("environmentId", environmentId)
                        intent.putExtra("tenantId", tenantId)
                        intent.putExtra("deviceId", deviceId)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                    } else {
                        // Workflow apps go through IdP login. Every other app type is opened
                        // directly, and both use the shortcut source tag.
                        if (appTypeUtils.getAppType(
                                deviceId,
                                appId,
                                environmentId
                            ) == AppType.WORKFLOW_APP
                        ) {
                            idpLoginHelper.startIdpLoginActivity(
                                this,
                                deviceId, appId, environmentId,
                                "APP_SOURCE_SHORTCUT"
                            )
                        } else {
                            multiAppsManager.openApp(
                                deviceId, appId, environmentId,
                                "APP_SOURCE_SHORTCUT",
                                this
                            )
                        }
                    }
                    // Reached on every workflow path, so this activity never stays on screen.
                    finishSelf()
                }
                else -> {
                    // For an unknown or missing action, finishAffinity closes this activity and
                    // those below it in the task that share its affinity.
                    finishAffinity()
                }
            }
        } else {
            showAppNotFoundToastShowCatalogueActivity()
        }
    }

    /**
     * Unregistering here covers the case where the activity is destroyed before the broadcast
     * arrives. Any error is ignored so that super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(announcementsLoadedAndSavedMessageReceiver)
        } catch (e: Throwable) {
        }
        super.onDestroy()
    }

    override fun updateSplash(
        logo: String?,
        background: String?,
        message: String?
    ) {
        TODO("Not yet implemented")
    }

    override fun updateStatusBarTheme(statusBarColor: String?) {
        TODO("Not yet implemented")
    }

    override fun loadAppAssets(
        appAssets: MutableList<AppAsset>?,
        sharedAssets: MutableList<AppAsset>?
    ) {
        TODO("Not yet implemented")
    }

    override fun applyTheme(primaryColor: String?, statusBarColor: String?) {
        TODO("Not yet implemented")
    }
}
