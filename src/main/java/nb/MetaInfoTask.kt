package nb

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask

/** Sends an [AppMetaInfoRequest] in the background; its answer goes to the request's callback. */
class MetaInfoTask(private val appMetaInfoRequest: AppMetaInfoRequest) : BackgroundTask<Void>() {
    public override fun doInBackground(): Void? {
        appMetaInfoRequest.send()
        return null
    }
}
