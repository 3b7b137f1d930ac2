/*
 * Background task that checks for interruption and then asks the executor to send its request,
 * always returning null.
 */
package app.update

import net.quaritor.snap.module.taskmanager.InterruptionChecker
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.utils.Logger

/**
 * Task to update mc instance to server
 */
class UpdateMCInstanceToServerTask(private val updateMCInstanceToServerTaskExecutor: UpdateMCInstanceTaskExecutor, private val taskUtils: InterruptionChecker) : BackgroundTask<Void?>() {

    public override fun doInBackground(): Void? {
        try {
            taskUtils.checkNotInterrupted()
            updateMCInstanceToServerTaskExecutor.sendRequest()
        } catch (e: Exception) {
            Logger.logException("[UpdateMCInstanceToServerTask][doInBackground] ", e)
        }
        return null
    }

}
