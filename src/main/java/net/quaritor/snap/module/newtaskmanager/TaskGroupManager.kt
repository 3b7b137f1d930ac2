/*
 * Keeps one process-wide registry of task groups keyed by id. It creates a group on the first work
 * request for an id and routes later requests and callbacks to that same instance.
 */
package net.quaritor.snap.module.newtaskmanager

import java.lang.reflect.InvocationTargetException
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.module.newtaskmanager.taskgroup.TaskGroup

object TaskGroupManager {

    private val taskGroups: MutableMap<String, TaskGroup> = mutableMapOf()

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * The group class is used only when the id is new, through its no-arg constructor. A later
     * call with id "a" and a different class still reuses the first group.
     */
    fun  <T, K> addWorkRequest(workRequestClass: Class<T>, taskGroupId: String, data: WorkRequestData, taskGroupClass: Class<K>)
            where T : BaseWorkRequest, K : TaskGroup {
        val currentTaskGroup: TaskGroup
        if(taskGroups.keys.contains(taskGroupId)){
            currentTaskGroup = taskGroups.getValue(taskGroupId)
        } else {
            currentTaskGroup = taskGroupClass.getDeclaredConstructor().newInstance()
            currentTaskGroup.setTaskGroupId(taskGroupId)
            taskGroups[taskGroupId] = currentTaskGroup
        }
        currentTaskGroup.addWorkRequest(workRequestClass, data)
    }

    /**
     * An unknown id is silently ignored, so a callback must be registered after the first
     * addWorkRequest for that id.
     */
    fun registerCallback(taskGroupId: String, callback: TaskGroupCallback) {
        if(taskGroups.keys.contains(taskGroupId)){
            taskGroups[taskGroupId]?.registerCallback(callback)
        }
    }
}
