/*
 * Appends the given log text to a file named for the current date inside FileStore's log
 * directory. The companion lock serializes every run across instances, so file creation, pruning
 * and appending never interleave; creating a new day's file triggers pruning.
 */
package app.logging

import app.application.XTSApplication
import app.log.Logger
import app.storage.FileStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LogFileUtil(
    val log: String
) : Runnable {

    private val managerLazy = lazy { XTSApplication.getFeature().xtsApplication() }
    val manager: XTSApplication
        get() = managerLazy.value

    val dailyFileName: String
        get() = "${SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())}.txt"

    override fun run() {
        lock.withLock {
            val context = if (manager.hasContext()) manager.context else null
            val logDir = if (context != null) FileStore(context).logDirectory else null
            // Without an application context or an existing log directory, the log text is
            // dropped.
            if (logDir == null || !logDir.exists()) return

            val file = File(logDir, dailyFileName)

            // Pruning happens only when the day's file is first created, removing at most one file
            // per new file.
            if (!file.exists()) {
                file.createNewFile()
                deleteOldLogFiles(logDir)
            }

            file.appendText(log)
        }
    }

    // Removes the least recently modified file once the directory holds more than seven.
    @SocketMethod
    fun deleteOldLogFiles(logDir: File) {
        val files = logDir.listFiles() ?: return

        // The count includes the file just created; with eight files, one is deleted, leaving
        // seven.
        if (files.size <= 7) return

        var minFile = files[0]
        var minTime = minFile.lastModified()

        for (i in 1..files.lastIndex) {
            val file = files[i]
            val time = file.lastModified()

            if (minTime > time) {
                minFile = file
                minTime = time
            }
        }

        if (!minFile.delete()) Logger.debug("XTremeSocket", "deleteOldLogFiles: Unable to delete")
    }

    companion object {
        val lock = ReentrantLock()
    }
}
