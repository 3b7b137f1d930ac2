package net.quaritor.snap.module.newtaskmanager

/**
 * Called once a cancelled group has no request left running.
 */
interface TaskGroupCallback {
    fun onGroupCancelled(workRequestGroupId: String)
}
