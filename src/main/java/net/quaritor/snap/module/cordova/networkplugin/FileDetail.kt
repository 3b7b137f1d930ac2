/*
 * Holds one file's name, ids, path and optional media details, with each property mapped by Gson
 * to the JSON key of the same name; S3UploadExecutor reads filePath and replaces fileId before
 * each upload.
 */
package net.quaritor.snap.module.cordova.networkplugin

import com.google.gson.annotations.SerializedName
import app.exif.ExifMetaData

data class FileDetail(
    @SerializedName("fileName") var fileName: String,
    @SerializedName("fileId") var fileId: String,
    @SerializedName("fileIdTemp") var fileIdTemp: String,
    @SerializedName("filePath") var filePath: String,
    @SerializedName("fileExtension") var fileExtension: String? = null,
    @SerializedName("fileSize") var fileSize: Long? = 0,
    @SerializedName("fileCaption") var fileCaption: String? = null,
    @SerializedName("fileDuration") var fileDuration: String? = null,
    @SerializedName("fileExifMetadata") var fileExifMetadata: ExifMetaData? = null,
    @SerializedName("fileContentType") var fileContentType: String? = null
)
