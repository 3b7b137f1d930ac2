package app.storage

import android.content.Context
import java.io.File

/**
 * Files of the IPC service under the app's files folder: schema and config files, the daily logs
 * (logs/) and the crash report zip made from them.
 */
class FileStore(private val context: Context) {

    private val root: File
        get() = File(context.filesDir, "xts").apply { mkdirs() }

    /** The folder that crash reports zip; it holds the log folder. */
    fun reportDirectory(): File = root

    val logDirectory: File
        get() = File(root, "logs").apply { mkdirs() }

    fun file(name: String) = File(root, name)

    fun read(name: String): String? = file(name).takeIf { it.exists() }?.readText()

    fun write(name: String, content: String): Boolean = try {
        file(name).writeText(content)
        true
    } catch (e: java.io.IOException) {
        false
    }

    /** Deletes report zips left behind by an upload that did not finish. */
    fun clearOldReports() {
        root.listFiles { f -> f.isFile && f.name.endsWith(".zip") }?.forEach { it.delete() }
    }
}
