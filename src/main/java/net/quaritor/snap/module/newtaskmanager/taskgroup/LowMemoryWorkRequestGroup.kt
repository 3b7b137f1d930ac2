package net.quaritor.snap.module.newtaskmanager.taskgroup

import messaging.MessengerUtils
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.LowMemoryUtils

/**
 * The concrete implementation of the [BaseBatchWorkRequestGroup]
 * which runs the task when the memory is available.
 */
class LowMemoryWorkRequestGroup : BaseBatchWorkRequestGroup() {

    @Inject
    private lateinit var lowMemoryUtils: LowMemoryUtils
    @Inject
    private lateinit var messengerUtils: MessengerUtils

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun <T : BaseWorkRequest> enqueue(workRequestClass: Class<T>, data: WorkRequestData) {
        super.enqueue(workRequestClass, data)
    }

    /**
     * Checks for memory availability.
     * runs the task if suffcient memory is available
     * else sends a low memory message
     */
    override fun startIfMemoryAvailable() {
        // With nothing pending, there is no memory check and no message.
        if(pendingRequests.size <= 0){
            return
        }

        // The device comes from the first pending request. The cast throws if that value is
        // missing or is not a String.
        val deviceId =pendingRequests[0].requestData.get(Keys.deviceId) as String
        //Logging memory available
        lowMemoryUtils.logMemoryAvailable()

        // When free space is below the threshold, only the low-memory message is sent. The
        // requests stay in the pending list.
        if (!lowMemoryUtils.hasFreeSpace(200)) {
            messengerUtils.sendMessage(
                "LOW_MEMORY_DURING_APP_DOWNLOAD",
                deviceId)
            return
        }
        // Runs the pending requests only after the memory check passes.
        super.startIfMemoryAvailable()
    }
}
