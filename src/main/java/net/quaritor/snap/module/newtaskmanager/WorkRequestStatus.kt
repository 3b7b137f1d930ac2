/*
 * The three outcomes that WorkRequestStatusCallback.onCompleted reports for a finished request.
 */
package net.quaritor.snap.module.newtaskmanager

enum class WorkRequestStatus {
    SUCCESS, FAILED, CANCELLED
}
