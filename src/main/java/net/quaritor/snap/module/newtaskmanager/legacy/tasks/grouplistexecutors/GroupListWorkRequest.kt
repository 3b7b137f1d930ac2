/*
 * Runs a GroupListExecutor passed in the worker's input, logs instead of rethrowing any exception
 * it raises, and hands the executor's release to the base worker as a cleanup step.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.grouplistexecutors

import android.content.Context
import androidx.work.WorkerParameters
import net.quaritor.snap.module.grouplist.executors.GroupListExecutor
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.Logger

class GroupListWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    override fun doWork(): Result {
        val executor = getInputValue(Keys.groupListExecutor) as GroupListExecutor
        try {
            executor.execute()
        } catch (e: Exception) {
            Logger.logException("[GroupListTask][doInBackground] ", e)
        }
        // This is registered even after a failed execute, since the catch above swallows any
        // Exception.
        addCleanup {
            executor.release()
        }
        return super.doWork()
    }
}
