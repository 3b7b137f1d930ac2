package net.quaritor.snap.module.newtaskmanager.legacy.tasks.uiasynctasks

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.module.taskmanager.tasks.UpdateDeviceDetailTask
import net.quaritor.snap.utils.Logger

/**
 * Worker the catalogue starts after a successful sync: sends the device's system details (OS,
 * agent, RAM, build, web view versions) to the server when they changed, by running
 * UpdateDeviceDetailTask.
 */
class UpdateDeviceSystemDetailOnServerWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    @Inject
    private lateinit var updateDeviceDetailTask: UpdateDeviceDetailTask

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        try {
            taskPoolManager.addTask("UPDATE_DEVICE_SYSTEM_DETAILS_TASK_GROUP", updateDeviceDetailTask, ParallelTaskGroup::class.java)
        } catch (e: ReflectiveOperationException) {
            Logger.logException("[UpdateDeviceSystemDetailOnServerWorkRequest][doWork] task not queued", e)
        }
        return super.doWork()
    }
}
