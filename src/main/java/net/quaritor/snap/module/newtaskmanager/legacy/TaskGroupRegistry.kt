/*
 * Keeps one process-wide WorkRequestGroup per group id. The group is created by reflection on the
 * first submission for that id, and later submissions and cancellations go to that same instance.
 * For an id already present, the group class passed in is ignored.
 */
package net.quaritor.snap.module.newtaskmanager.legacy

import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.WorkRequestGroup
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest

object TaskGroupRegistry {

    /**
     * This is a plain, unsynchronized map, and nothing here ever removes entries.
     */
    private val taskGroups = mutableMapOf<String, WorkRequestGroup>()

    /**
     * submit the work request to the group to execute in depending on the implementation
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : LegacyBaseWorkRequest, K : WorkRequestGroup> submitToGroup(
        workRequestClass: Class<T>,
        taskGroupId: String,
        data: WorkRequestData,
        taskGroupClass: Class<K>,
    ) {
        val workRequestGroup = if (taskGroups.keys.contains(taskGroupId)) {
            taskGroups.getValue(taskGroupId)
        } else {
            // Needs a no-argument constructor. A Kotlin class whose constructor parameters all
            // have defaults gets one, so a BatchWorkRequestGroup made here has batchSize 5.
            val instance = taskGroupClass.getDeclaredConstructor().newInstance()
            // groupId is assigned only after construction, so subclass init blocks run before it
            // is set.
            instance.groupId = taskGroupId
            taskGroups[taskGroupId] = instance
            instance
        }

        workRequestGroup.enqueue(
            workRequestClass,
            data
        )
    }

    /**
     * cancel all work request in group
     */
    fun cancelGroup(taskGroupId: String, callback: TaskGroupCallback) {
        // An unknown id is ignored, and the callback is never invoked.
        if (taskGroups.keys.contains(taskGroupId)) {
            taskGroups[taskGroupId]?.cancel(callback)
        }
    }
}
