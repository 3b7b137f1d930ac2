package net.quaritor.snap.module.newtaskmanager

import java.util.UUID

/**
 * Hears when a scheduled work request starts running and when it ends.
 */
interface WorkRequestStatusCallback {
    fun onStarted(id: UUID)

    fun onCompleted(workRequestStatus: WorkRequestStatus, id: UUID)
}
