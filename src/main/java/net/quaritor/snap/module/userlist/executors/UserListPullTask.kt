/*
 * Runs GetActiveUsersRequest.execute inside doInBackground and then calls its handleResponse in
 * onPostExecute. An exception from execute is logged and swallowed, so handleResponse is still
 * called afterwards.
 */
package net.quaritor.snap.module.userlist.executors

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.module.workflow.requests.GetActiveUsersRequest
import net.quaritor.snap.utils.Logger

/**
 * Fetches the user list using background task
 */
class UserListPullTask(private val userListExecutor: GetActiveUsersRequest) : BackgroundTask<Void>() {
    override fun doInBackground(): Void? {
        try {
            userListExecutor.execute()
        } catch (e: Exception) {
            Logger.logException("[UserListPullTask][doInBackground] ", e)
        }
        // The task carries no result, so it always returns null.
        return null
    }

    override fun onPostExecute(errorCode: Void?) {
        super.onPostExecute(errorCode)
        userListExecutor.handleResponse()
    }
}
