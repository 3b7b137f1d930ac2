/*
 * Runs an agent upgrade as background work and turns each upgrade lifecycle callback into a
 * message on the shared messenger. Dependencies are injected at construction. doWork builds a
 * listener and hands it to the upgrade manager, and the work result then comes from the base
 * class.
 */
package net.quaritor.snap.module.taskmanager.tasks

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.util.concurrent.ConcurrentHashMap
import messaging.MessengerUtils
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeManager
import net.quaritor.snap.module.appupgrade.agentupgrade.UpgradeEventHandler
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.Logger

class AgentUpgradeWorkRequest(context: Context, workerParameters: WorkerParameters) :
        LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var applicationUpgradeManager: ApplicationUpgradeManager

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    /**
     * Injection must run here, before doWork, because both lateinit fields throw on first access
     * if they are still unset.
     */
    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        Logger.logCdr("[AgentUpgradeWorkRequest][doWork] begins")
        val applicationUpgradeListener: UpgradeEventHandler = object : UpgradeEventHandler {
            override fun onUpgradeStart() {
                Logger.logInfo("[UpgradeEventHandler][onStarted] agent upgrade for multi tenant started")
                messengerUtils.send("APP_UPGRADE_STARTED")
            }

            // Sends the same message as onComplete, so subscribers cannot tell a skipped upgrade
            // from a finished one.
            override fun onUpgradeNotRequired() {
                Logger.logInfo("[UpgradeEventHandler][onNotNeeded] agent upgrade for multi tenant not needed")
                messengerUtils.send("APP_UPGRADE_COMPLETE")
            }

            override fun onComplete() {
                Logger.logInfo("[UpgradeEventHandler][onComplete] agent upgrade for multi tenant completed")
                messengerUtils.send("APP_UPGRADE_COMPLETE")
            }

            override fun onError(errorId: Int) {
                Logger.logInfo("[UpgradeEventHandler][onError] moving to next screen without multi tenant upgrade")
                // The error id travels in a parameter map under the key upgradeErrorId.
                val params: MutableMap<String, Any> = ConcurrentHashMap()
                params["upgradeErrorId"] = errorId
                messengerUtils.send("APP_UPGRADE_FAILED", params)
            }
        }
        applicationUpgradeManager.startAppUpgrade(applicationUpgradeListener)
        // The returned result does not reflect the upgrade outcome. Listeners learn that outcome
        // only through the messages above.
        return super.doWork()
    }

}
