package net.quaritor.snap.module.cordova

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Environment
import com.google.inject.Inject
import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.utils.LowMemoryUtils
import net.quaritor.snap.utils.Logger
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PermissionHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Create/write the content in device internal/sdcard
 */
class FileApiPlugin : CordovaPlugin() {
    /**
     * Filled by injectMembers in initialize; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var lowMemoryUtils: LowMemoryUtils

    /**
     * Injection runs after super.initialize, so every injected field is set before execute can be
     * called.
     */
    override fun initialize(ci: CordovaInterface?, view: CordovaWebView?) {
        super.initialize(ci, view)
        // Get injector and inject members using it
        val injector = ServiceLocator.getInstance().getInjector()
        injector.injectMembers(this)
    }

    /**
     * Execute method of the FileApiPlugin to validate and perform the writefile plugin.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // Action names are matched ignoring case. Each path reports its outcome through
        // callbackContext rather than through the return value.
        if (action.equals(ACTION_WRITE_FILE, ignoreCase = true)) {
            validateFileOptions(args, callbackContext, false)
        }

        if (action.equals(ACTION_WRITE_FILE_WITH_RESPONSE, ignoreCase = true)) {
            validateFileOptions(args, callbackContext, true)
        }

        // Returns true for any action, including one that matches neither name.
        return true
    }

    /**
     * This method will validate the arguments provide by the user and send the error response if any of the data
     * provided by the user is invalid other wise it call the writefile plugin.
     */
    @Suppress("TooGenericExceptionCaught", "MagicNumber")
    private fun validateFileOptions(args: JSONArray, callbackContext: CallbackContext, withFileResponse: Boolean) {
        try {
            // getString throws JSONException when a key is absent, so all four keys must be
            // present; they may be empty strings. The exception ends in the generic error below.
            val fileOptions = args.getJSONObject(0)
            val fileFormat = fileOptions.getString(FILE_FORMAT)
            val fileName = fileOptions.getString(FILE_NAME)
            val fileContent = fileOptions.getString(FILE_CONTENT)
            val parentFolder = fileOptions.getString(PARENT_FOLDER)

            // Stop if there is not enough free space
            if (!lowMemoryUtils.hasFreeSpace(50)) {
                sendError(callbackContext, context.getString(R.string.file_write_low_storage))
                return
            }

            // Valiadation of basic inputs to create the file like file name, content, format, parent folder, etc
            // 1. Validation of the parent folder
            if (parentFolder.isEmpty() || !PARENT_FOLDER_LISTS.contains(parentFolder.lowercase())) {
                sendError(callbackContext, context.getString(R.string.file_write_invalid_parent_folder))
                return
            }

            // 2. Validation of the file format
            if (fileFormat.isEmpty() || !FILE_FORMAT_LISTS.contains(fileFormat.lowercase())) {
                sendError(callbackContext, context.getString(R.string.file_write_invalid_file_format))
                return
            }

            // 3. Validation of the file name
            if (fileName.isEmpty()) {
                sendError(callbackContext, context.getString(R.string.file_write_invalid_file_name))
                return
            }

            // 4. Validation of the file content
            if (!isValidContent(fileFormat.lowercase(), fileContent)) {
                sendError(callbackContext, context.getString(R.string.file_write_invalid_content))
                return
            }

            // 5. Validation of the overwrite argument
            if (!isOverwriteIsValidBoolean(fileOptions)) {
                sendError(callbackContext, context.getString(R.string.file_write_invalid_overwrite))
                return
            }

            // childFolder must be present, but it may be an empty string. A missing key is
            // reported as the generic exception error.
            val childFolder = fileOptions.getString(CHILD_FOLDER)
            val overwrite = fileOptions.getBoolean(OVERWRITE)
            // Lowercased so the file extension is always "txt", "json" or "xml".
            val format = fileFormat.lowercase()

            writeFile(format, fileName, fileContent, parentFolder, childFolder, overwrite, callbackContext, withFileResponse)
        } catch (e: Exception) {
            Logger.logError("[FileApiPlugin][validateFileOptions] exception occurred while validating file options:$e")
            sendError(callbackContext, context.getString(R.string.file_write_exception_occurred))
        }
    }

    /**
     * Checks the parent folder in Android phone, if it is not available then it properly create one otherwise uses the same
     */
    @Suppress("NestedBlockDepth")
    private fun writeFile(
        fileFormat: String,
        fileName: String,
        fileContent: String,
        parentFolder: String,
        childFolder: String,
        overwrite: Boolean,
        callbackContext: CallbackContext,
        withFileResponse: Boolean
    ) {
        // Null only for an unsupported name. The earlier validation prevents that, so this is a
        // second guard.
        val parentFile = getParentFile(parentFolder)
        if (parentFile == null) {
            Logger.logError("[FileApiPlugin][writeFile] Error while checking parent folder")
            sendError(callbackContext, context.getString(R.string.file_write_parent_folder_not_exists))
            return
        }

        // Checking required permission to access the parent folder
        if (!isWriteStoragePermissionGranted()) {
            Logger.logError("[FileApiPlugin][writeFile] No permission to write the file")
            sendError(callbackContext, context.getString(R.string.file_write_no_permission))
            return
        }

        // If the parent folder does not exist, then properly create it
        try {
            // mkdir creates a single level and returns false if the parent of that folder is
            // missing.
            if (!parentFile.exists() && !parentFile.mkdir()) {
                Logger.logError("[FileApiPlugin][writeFile] Error while creating a parent folder")
                sendError(callbackContext, context.getString(R.string.file_write_parent_folder_not_exists))
                return
            }
        } catch (ex: Exception) {
            Logger.logError("[FileApiPlugin][writeFile] exception while checking & creating a parent folder: $ex")
            sendError(callbackContext, context.getString(R.string.file_write_parent_folder_not_exists))
            return
        }

        var saveFolderFile: File? = null

        // If the child folder is provided, properly create it
        if (childFolder.isNotEmpty()) {
            try {
                // childFolder may contain separators. mkdir below creates only the last level, so
                // "a/b" fails unless "a" already exists.
                saveFolderFile = File(parentFile, childFolder)
                // Checked before mkdir, so a child folder such as "../x" is never created outside
                // the parent.
                if (!isWithinFolder(parentFile, saveFolderFile)) {
                    Logger.logError("[FileApiPlugin][writeFile] Child folder is outside of the parent folder")
                    sendError(callbackContext, context.getString(R.string.file_write_invalid_child_folder))
                    return
                }
                if (!saveFolderFile.exists()) {
                    if (!saveFolderFile.mkdir()) {
                        Logger.logError("[FileApiPlugin][writeFile] Error while creating a child folder")
                        sendError(callbackContext, context.getString(R.string.file_write_invalid_child_folder))
                        return
                    }
                }
            } catch (ex: Exception) {
                Logger.logError("[FileApiPlugin][writeFile] exception while creating a child folder: $ex")
                sendError(callbackContext, context.getString(R.string.file_write_invalid_child_folder))
                return
            }
        }

        val saveFile = if (saveFolderFile == null) {
            File(parentFile, "$fileName.$fileFormat")
        } else {
            File(saveFolderFile, "$fileName.$fileFormat")
        }

        // Covers names like "../../x": the canonical path leaves the parent, so the write is
        // refused. This check also applies when no child folder is given.
        if (!isWithinFolder(parentFile, saveFile)) {
            Logger.logError("[FileApiPlugin][writeFile] File is outside of the parent folder")
            sendError(callbackContext, context.getString(R.string.file_write_invalid_file_name))
            return
        }

        // Allows to overwrite the existing file based on overwrite flag
        if (saveFile.exists()) {
            // An existing file is written only when overwrite is true. FileOutputStream truncates
            // it before the new content is written.
            if (!overwrite) {
                sendError(callbackContext, context.getString(R.string.file_write_file_already_exists))
                return
            }
        } else {
            try {
                saveFile.createNewFile()
            } catch (ex: IOException) {
                Logger.logError("[FileApiPlugin][writeFile] exception while creating a new file: $ex")
                sendError(callbackContext, context.getString(R.string.file_write_invalid_file_name))
                return
            }
        }

        // Write the file content and send the success response otherwise error output to the user
        try {
            val fileOutputStream: OutputStream = FileOutputStream(saveFile)
            // Kotlin's toByteArray() encodes as UTF-8.
            fileOutputStream.write(fileContent.toByteArray())
            fileOutputStream.close()

            // With a file response, the result is a JSON object {"value": message, "file":
            // absolute path} instead of the plain message.
            if (withFileResponse) {
                sendSuccess(callbackContext, context.getString(R.string.file_write_success), saveFile.absolutePath)
            } else {
                sendSuccess(callbackContext, context.getString(R.string.file_write_success))
            }
        } catch (e: IOException) {
            Logger.logError("[FileApiPlugin][writeFile] exception occured while writing file:$e")
            sendError(callbackContext, context.getString(R.string.file_write_exception_occurred))
        }
    }

    /**
     * Checks that the given file resolves to a location inside the given folder
     */
    private fun isWithinFolder(baseFolder: File, file: File): Boolean = try {
        // Canonical paths resolve ".." and symbolic links, so the comparison uses the location the
        // file will really have.
        val basePath = baseFolder.canonicalPath
        val filePath = file.canonicalPath
        // The separator suffix stops a sibling with a shared prefix from matching: with base
        // "/a/b", "/a/bc/f" fails and "/a/b/f" passes.
        filePath == basePath || filePath.startsWith(basePath + File.separator)
    } catch (ex: IOException) {
        // A path that cannot be resolved is treated as outside the folder.
        false
    }

    /**
     * This method gets the parent file based on the folder name passed.
     * Currently supports only the download folder and the sandbox folder (the app's external files folder).
     * String parentFolder would have value download, or sandbox
     */
    private fun getParentFile(parentFolder: String): File? = if (parentFolder.equals(PARENT_FOLDER_DOWNLOADS, ignoreCase = true)) {
        // The folder of DownLoad does not belong to the app, but it belongs to the system folder.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    } else if (parentFolder.equals(PARENT_FOLDER_SANDBOX, ignoreCase = true)) {
        // App-specific external storage. This may be null when shared storage is unavailable, and
        // writeFile then reports a missing parent folder.
        cordova.activity.getExternalFilesDir(null)
    } else {
        null
    }

    /**
     * Sending Success if the arguments provided are valid
     */
    private fun sendSuccess(callbackContext: CallbackContext, message: String) {
        callbackContext.success(message)
    }

    /**
     * Sending Success if the arguments provided are valid
     */
    private fun sendSuccess(callbackContext: CallbackContext, message: String, file: String) {
        val response = JSONObject()
        response.put("value", message)
        response.put("file", file)
        callbackContext.success(response)
    }

    /**
     * Sending error if the arguments provided are invalid
     */
    private fun sendError(callbackContext: CallbackContext, message: String) {
        callbackContext.error(message)
    }

    /**
     * Validate the write storage permission is provided or not
     */
    private fun isWriteStoragePermissionGranted(): Boolean {
        // Above API 29 the permission is not checked and writing proceeds.
        if (Build.VERSION.SDK_INT > MAX_API_LEVEL) {
            return true
        }
        if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true
        }

        // The request is asynchronous and its result is not awaited. The current call still fails
        // with the no-permission error, so the caller has to try again after the user answers.
        PermissionHelper.requestPermission(
            this,
            REQUEST_CODE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return false
    }

    /**
     * Validates the content based on the fileformat
     */
    @Suppress("TooGenericExceptionCaught")
    private fun isValidContent(fileFormat: String, content: String): Boolean = try {
        // Only "json" and "xml" are checked exactly; any other format, "txt" included, accepts any
        // content.
        when (fileFormat) {
            FILE_FORMAT_JSON -> {
                isValidJSON(content)
            }
            FILE_FORMAT_XML -> {
                isValidXML(content)
            }
            else -> true
        }
    } catch (ex: JSONException) {
        false
    }

    /**
     * Validates json content
     */
    @Suppress("TooGenericExceptionCaught")
    private fun isValidJSON(content: String): Boolean {
        // Accepts either a JSON object or a JSON array at the top level. Bare strings or numbers
        // are rejected.
        return try {
            JSONObject(content)
            true
        } catch (jsonException: JSONException) {
            try {
                JSONArray(content)
                true
            } catch (arrayException: JSONException) {
                false
            }
        }
    }

    /**
     * Validates xml content
     */
    private fun isValidXML(xml: String) = try {
        val dBF = DocumentBuilderFactory.newInstance()
        // Entity references are not expanded while checking the content
        dBF.isExpandEntityReferences = false
        val builder = dBF.newDocumentBuilder()
        builder.parse(ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8)))
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Validates fileoption for overwrite field
     */
    @Suppress("TooGenericExceptionCaught")
    private fun isOverwriteIsValidBoolean(fileOptions: JSONObject): Boolean = try {
        // getBoolean also accepts the strings "true" and "false", case-insensitively. A missing
        // key or any other value throws and counts as invalid.
        fileOptions.getBoolean(OVERWRITE)
        true
    } catch (e: Exception) {
        Logger.logError("[FileApiPlugin][isOverwriteIsValidBoolean] exception occurred parsing overwrite:$e")
        false
    }

    companion object {
        private const val ACTION_WRITE_FILE = "writeFile"
        private const val ACTION_WRITE_FILE_WITH_RESPONSE = "writeFileWithFileResponse"
        private const val FILE_FORMAT = "fileFormat"
        private const val FILE_NAME = "fileName"
        private const val FILE_CONTENT = "fileContent"
        private const val PARENT_FOLDER = "parentFolder"
        private const val PARENT_FOLDER_DOWNLOADS = "download"
        private const val PARENT_FOLDER_SANDBOX = "sandbox"
        private val PARENT_FOLDER_LISTS = listOf(PARENT_FOLDER_DOWNLOADS, PARENT_FOLDER_SANDBOX)
        private const val CHILD_FOLDER = "childFolder"
        private const val OVERWRITE = "overwrite"
        private const val MAX_API_LEVEL = 29
        /**
         * Referring to the const vals declared below is fine, because const values are inlined at
         * compile time.
         */
        private val FILE_FORMAT_LISTS = listOf("txt", FILE_FORMAT_JSON, FILE_FORMAT_XML)
        private const val FILE_FORMAT_JSON = "json"
        private const val FILE_FORMAT_XML = "xml"
        private const val REQUEST_CODE = 1010
    }
}
