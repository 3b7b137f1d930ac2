/*
 * Decides whether an enrollment intent gets a prefilled id, and which one: the enrollment id from
 * manageConfigManager (type "P1") or the username from mobiControlHelper (type "P2").
 * prepareAutoEnrollmentIntent is the entry point. It checks each candidate against the ids
 * registered in shared preferences, and checks whether any app has auto login enabled. It then
 * hands the intent to one of the two private helpers. Before adding the extras, each helper sets
 * the global auto-enrollment-prefilled setting.
 */
package net.quaritor.snap.module.enrollment.utils

import android.content.Context
import android.content.Intent
import com.google.inject.Inject
import preferences.AppSharedPreferences
import net.quaritor.snap.module.enrollment.ManageConfigManager
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.utils.MultiTenantUtils

class AutoEnrollmentIntentUtils @Inject constructor(private val context: Context) {
    @Inject
    private var appSharedPreferences: AppSharedPreferences? = null

    @Inject
    private var manageConfigManager: ManageConfigManager? = null

    @Inject
    private var multiTenantUtils: MultiTenantUtils? = null

    @Inject
    private var mobiControlHelper: MobiControlHelper? = null

    @Inject
    private var globalSettingsManager: GlobalSettingsManager? = null

    /**
     * Extras and the prefilled flag are set only when multiTenantUtils says the id is not an existing
     * user name.
     */
    private fun putPrefilledExtrasP1(intent: Intent): Intent {
        val enrollmentId = manageConfigManager?.getEnrollmentId()
        if (!multiTenantUtils!!.isUserNameExisting(enrollmentId)) {
            globalSettingsManager?.setAutoEnrollmentPrefilled(true)
            intent.putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", enrollmentId)
            intent.putExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE", "P1")
        }
        return intent
    }

    private fun putPrefilledExtrasP2(intent: Intent): Intent {
        val username = mobiControlHelper?.getUsername()
        // As in the P1 helper, if multiTenantUtils reports the username as existing, the intent
        // comes back with no extras and the prefilled flag is not set.
        if (!multiTenantUtils!!.isUserNameExisting(username)) {
            globalSettingsManager?.setAutoEnrollmentPrefilled(true)
            intent.putExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID", username)
            intent.putExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE", "P2")
        }
        return intent
    }

    /**
     * Always returns the intent it was given, with or without extras. Example: an unregistered
     * enrollment id with no auto-login tenant gives P1. If that id is registered, empty, or
     * blocked by an auto-login tenant, an unregistered username gives P2. Otherwise the intent is
     * returned untouched.
     */
    fun prepareAutoEnrollmentIntent(intent: Intent): Intent? {
        val enrollmentId = manageConfigManager?.getEnrollmentId()
        val secondaryUsername = mobiControlHelper?.getUsername()
        return if (!enrollmentId.isNullOrEmpty() &&
            checkEnrollmentIdExists(enrollmentId) != true &&
            !hasAutoLoginTenant()
        ) {
            putPrefilledExtrasP1(intent)
        } else if (secondaryUsername.isNullOrEmpty() ||
            checkEnrollmentIdExists(secondaryUsername) == true
        ) {
            intent
        } else {
            putPrefilledExtrasP2(intent)
        }
    }

    /**
     * The result can be null. Callers compare it against true, so null counts as unregistered in
     * both branches.
     */
    fun checkEnrollmentIdExists(newEnrollmentID: String): Boolean? =
        appSharedPreferences!!.isEnrollmentIdRegistered(newEnrollmentID)

    /**
     * Skips null entries and stops at the first app id with auto login enabled. A null or empty
     * list, or missing preferences, gives false.
     */
    fun hasAutoLoginTenant(): Boolean {
        val appIds = appSharedPreferences?.getAppIds()
        if (!appIds.isNullOrEmpty()) {
            for (appId in appIds) {
                if (appId != null && appSharedPreferences?.isAutoLoginEnabled(appId) == true) {
                    return true
                }
            }
        }
        return false
    }
}
