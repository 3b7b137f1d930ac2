/*
 * Uploads a batch of files as tasks in one per-device task group and reports a single overall
 * outcome to s3Callback. startUpload fills in each file's extension, MIME type and size, then
 * queues an S3UploadTask that reports back through onS3OperationComplete. Each success moves a
 * file from filesToUpload to uploadedFiles, and overall success is reported once the pending list
 * is empty. The first failure is reported instead, and the whole group is cancelled.
 */
package net.quaritor.snap.module.cordova.networkplugin

import android.webkit.MimeTypeMap

import com.google.common.io.Files
import com.google.inject.Inject

import java.io.File

import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.BatchOfFiveTaskGroup
import net.quaritor.snap.utils.Logger

class S3UploadHelper(
        private val filesToUpload: MutableList<FileDetail>,
        private val deviceDetails: DeviceDetails,
        private val s3Callback: S3Callback
) : S3UploadCallback {
    /**
     * Set by the member injection in init; while it is null, nothing is queued or cancelled.
     */
    @Inject
    private var taskPoolManager: TaskPoolManager? = null
    private val uploadedFiles: MutableList<FileDetail>
    /**
     * Cleared on the first failure, so later failures from tasks still running are not reported
     * and do not cancel the group again.
     */
    private var isInProgress = true

    init {
        uploadedFiles = ArrayList<FileDetail>()
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    private fun updateFilesMeta(fileDetail: FileDetail) {
        try {
            val file = File(fileDetail.filePath)
            val extension = Files.getFileExtension(file.name)
            // A name without a dot, such as "scan", gives an empty extension, so the content type
            // is left unchanged.
            if (!extension.isNullOrEmpty()) {
                val map = MimeTypeMap.getSingleton()
                fileDetail.fileContentType = map.getMimeTypeFromExtension(extension)
            }
            fileDetail.fileExtension = extension
            fileDetail.fileSize = file.length()
        } catch (exception: Exception) {
            Logger.logError("[S3UploadHelper][updateFilesMeta] exception:$exception")
        }

    }

    override fun onS3OperationComplete(isSuccess: Boolean, errorCode: Int, errorMessage: String?, uploadedFileDetail: FileDetail?) {
        if (isSuccess) {
            if (uploadedFileDetail != null) {
                filesToUpload.remove(uploadedFileDetail)
                // The path is blanked before the detail joins uploadedFiles, so the list handed to
                // s3Callback carries no local paths.
                uploadedFileDetail.filePath = ""
                uploadedFiles.add(uploadedFileDetail)
            }
            if (filesToUpload.isEmpty()) {
                s3Callback.onS3OperationComplete(true, 0, "", uploadedFiles, null)
            }
        } else {
            if (isInProgress) {
                isInProgress = false
                //In error case no need to continue with the other uploads
                s3Callback.onS3OperationComplete(false, errorCode, errorMessage, uploadedFiles, uploadedFileDetail)
                if (taskPoolManager != null) {
                    taskPoolManager!!.cancelTaskGroup("NETWORK_PLUGIN_ASSET_UPLOAD_TASK_GROUP" + deviceDetails.deviceId)
                }
            }
        }
    }

    fun startUpload() {
        for (fileDetail in filesToUpload) {
            updateFilesMeta(fileDetail)
            val s3UploadTask = S3UploadTask(fileDetail, deviceDetails, this)
            try {
                if (taskPoolManager != null) {
                    // Every task goes into the same group, named from the device id, which lets
                    // onS3OperationComplete cancel them together.
                    taskPoolManager!!.addTask("NETWORK_PLUGIN_ASSET_UPLOAD_TASK_GROUP" + deviceDetails.deviceId, s3UploadTask, BatchOfFiveTaskGroup::class.java)
                }
            } catch (e1: IllegalAccessException) {
                Logger.logError("[S3UploadHelper][startUpload] exception:$e1")
            } catch (e1: InstantiationException) {
                Logger.logError("[S3UploadHelper][startUpload] exception:$e1")
            }

        }
    }

}
