/*
 * Runs one file upload as a background task by passing the file, device details and callback to an
 * S3UploadExecutor. Cancelling the task also cancels that executor, and the task's own result is
 * always null.
 */
package net.quaritor.snap.module.cordova.networkplugin

import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask

class S3UploadTask(
        private val fileDetail: FileDetail,
        private val deviceDetails: DeviceDetails,
        private val callback: S3UploadCallback
) : BackgroundTask<Any>() {

    private val s3UploadExecutor: S3UploadExecutor = S3UploadExecutor()

    override fun onCancelled() {
        super.onCancelled()
        s3UploadExecutor.cancel()
    }

    override fun doInBackground(): Any? {
        if (!isCancelled) {
            s3UploadExecutor.startExecutor(fileDetail, deviceDetails, callback)
        }
        return null
    }
}
