package net.quaritor.snap.module.grouplist.executors

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.utils.Logger

/**
 * Runs a group search in the background, then hands the answer to the screen.
 */
class GroupListTask(private val groupListExecutor: GroupListExecutor) : BackgroundTask<Void>() {
    override fun doInBackground(): Void? {
        try {
            groupListExecutor.execute()
        } catch (e: Exception) {
            Logger.logException("[GroupListTask][doInBackground] ", e)
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        groupListExecutor.handleResponse()
        groupListExecutor.release()
    }
}
