package net.quaritor.snap.module.newtaskmanager.taskgroup

import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.google.inject.Inject
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.TaskGroupCallback
import net.quaritor.snap.module.newtaskmanager.WorkDataStore
import net.quaritor.snap.module.newtaskmanager.WorkInfoObserver
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.WorkRequestStatusCallback
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest

/**
 * A group of [BaseWorkRequest]s that share a tag (the group id); each subclass decides when a
 * request is scheduled, and hears of its requests through [callback].
 */
abstract class TaskGroup {

    var groupId: String = ""

    protected var callback: WorkRequestStatusCallback? = null

    protected var registeredCallback: TaskGroupCallback? = null

    @Inject
    private lateinit var context: android.content.Context

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    fun setTaskGroupId(taskGroupId: String) {
        groupId = taskGroupId
    }

    fun <T : BaseWorkRequest> addWorkRequest(workRequestClass: Class<T>, data: WorkRequestData) {
        enqueue(workRequestClass, data)
    }

    fun registerCallback(callback: TaskGroupCallback) {
        registeredCallback = callback
    }

    abstract fun <T : BaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData)

    abstract fun cancel(cancellationCallback: TaskGroupCallback)

    fun cancelTasks() {
        WorkManager.getInstance(context).cancelAllWorkByTag(groupId)
    }

    fun <T : BaseWorkRequest> scheduleWork(workRequestClass: Class<T>, data: WorkRequestData): UUID {
        val workManager = WorkManager.getInstance(context)
        val builder = OneTimeWorkRequest.Builder(workRequestClass)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        val workRequest = builder.addTag(groupId)
            .setInputData(Data.Builder().putString("dataId", WorkDataStore.saveWorkData(data)).build())
            .build()
        workManager.enqueue(workRequest)
        val statusCallback = callback!!
        GlobalScope.launch(Dispatchers.Main) {
            val workInfoLiveData = workManager.getWorkInfoByIdLiveData(workRequest.id)
            workInfoLiveData.observeForever(WorkInfoObserver(statusCallback, workInfoLiveData))
        }
        return workRequest.id
    }
}
