/*
 * Writes each message to Android logcat unless consoleLog is false. It also queues the same
 * message for a file write, prefixed with a timestamp, the tag and a one-letter level. The queued
 * writes run on one background thread, one at a time in submission order, so file lines keep the
 * order of the calls. Each method returns the task's Future so a caller can wait for its write to
 * finish.
 */
package app.log

import android.util.Log
import app.logging.LogFileUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.Future

object Logger {
    private const val TAG = "XTremeSocket"

    private val executor = Executors.newSingleThreadExecutor() // Executor for async logging


    // Format message with timestamp and log level
    private fun formatLine(level: String, tag: String): String {
        // A new formatter per call avoids sharing SimpleDateFormat across threads, because that
        // class is not thread-safe.
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(Date())
        // The result looks like "<timestamp> : net : D : ", and the message and a newline are
        // appended after it.
        return "$timestamp : $tag : $level : "
    }

    // Log DEBUG level
    fun debug(tag: String, message: String, consoleLog: Boolean = true): Future<*> {
        if (consoleLog) {
            Log.d(tag, message)
        }
        // The timestamp is taken on the caller's thread when the message is submitted, not when
        // the file write later runs.
        return executor.submit(LogFileUtil(("${formatLine("D", tag)}$message\n")))
    }

    // Log ERROR level
    fun error(tag: String, message: String, consoleLog: Boolean = true): Future<*> {
        if (consoleLog) {
            Log.e(tag, message)
        }
        return executor.submit(LogFileUtil(("${formatLine("E", tag)}$message\n")))
    }

    // Log INFO level
    fun info(tag: String, message: String, consoleLog: Boolean = true): Future<*> {
        if (consoleLog) {
            Log.i(tag, message)
        }
        return executor.submit(LogFileUtil(("${formatLine("I", tag)}$message\n")))
    }

    // Log WARN level
    fun warn(tag: String, message: String, consoleLog: Boolean = true): Future<*> {
        if (consoleLog) {
            Log.w(tag, message)
        }
        return executor.submit(LogFileUtil(("${formatLine("W", tag)}$message\n")))
    }

    // Log VERBOSE level
    fun verbose(tag: String, message: String, consoleLog: Boolean = true): Future<*> {
        if (consoleLog) {
            Log.v(tag, message)
        }
        return executor.submit(LogFileUtil(("${formatLine("V", tag)}$message\n")))
    }
}
