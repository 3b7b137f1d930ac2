/*
 * Reads an enrollment id from the app's managed-configuration restrictions and can watch for one
 * change to them. getEnrollmentId reads the "enrollmentid" key from RestrictionsManager's
 * application restrictions. registerBroadcast installs a receiver for the restrictions-changed
 * broadcast. On the first broadcast the receiver rereads the id, passes it to the listener given
 * to setEnrollmentIdListener, and unregisters itself, so each registration reports at most one
 * change. A change that arrives while no listener is set is read but reaches no listener.
 */
package net.quaritor.snap.module.enrollment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import com.google.inject.Inject
import net.quaritor.snap.utils.Logger

class ManageConfigManager @Inject constructor(
    private val context: Context
) {
    private var enrollmentReceiver: BroadcastReceiver? = null
    private var enrollmentIdListener: EnrollmentIdListener? = null

    /**
     * Resolved on first use; if the service is unavailable or is not a RestrictionsManager it is
     * null, and getEnrollmentId then returns null.
     */
    private val restrictionsManager: RestrictionsManager? by lazy {
        context.getSystemService(Context.RESTRICTIONS_SERVICE) as? RestrictionsManager
    }
    private val enrollmentIdKey = "enrollmentid"

    fun getEnrollmentId(): String? {
        // Null when the key is absent or when the service is missing.
        val value =
        restrictionsManager?.applicationRestrictions?.getString(enrollmentIdKey)
        Logger.logDebugLong("[ManageConfigManager][UserEnrollment] enrollment value::$value")
        return value
    }

    fun registerBroadcast(){
        // While a receiver is registered, further calls do nothing, so at most one receiver exists
        // at a time.
        if (enrollmentReceiver == null) {
            enrollmentReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    Logger.logDebugLong("[ManageConfigManager][onReceive] value change observer receive.")
                    val value = getEnrollmentId()
                    Logger.logDebugLong("[ManageConfigManager][registerBroadcast] enrollment value On Observer::$value")
                    enrollmentIdListener?.onEnrollmentIdChanged(value)
                    // One-shot: after a change is reported the receiver is removed, and
                    // registerBroadcast must be called again to observe the next change.
                    unregisterBroadcast()
                }
            }
            context.registerReceiver(enrollmentReceiver, IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED"))
        }
    }

    fun setEnrollmentIdListener(listener: EnrollmentIdListener?) {
        Logger.logDebugLong("[ManageConfigManager][setEnrollmentIdListener] setEnrollmentIdListener done...")
        enrollmentIdListener = listener
    }

    fun unregisterBroadcast() {
        if(enrollmentReceiver != null){
            context.unregisterReceiver(enrollmentReceiver)
            // Clearing the field lets registerBroadcast create a fresh receiver and makes a second
            // unregister call a no-op.
            enrollmentReceiver = null
            Logger.logDebugLong("[ManageConfigManager][unregisterBroadcast] unregisterBroadcast done...")
        }
    }
}
