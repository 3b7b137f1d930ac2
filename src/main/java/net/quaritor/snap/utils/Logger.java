package net.quaritor.snap.utils;

import android.util.Log;

import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogEntry;
import net.quaritor.snap.module.logging.LogFormatter;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.logging.LogSeverity;
import net.quaritor.snap.module.logging.LogWriter;

/**
 * Used for logging message(s)
 */
public final class Logger {

    public static final String TAG = "ExampleApp";
    public static final String CDR_LOG_NAME = "CDR";
    public static final String DEBUG_LOG_NAME = "Debug";
    public static final String INFO_LOG_NAME = "Info";
    public static final String EXCEPTION_LOG_NAME = "Exception";
    private static LogWriter logWriter;
    private static DeviceIdStore appConfig;
    private static final boolean FLAG_UNUSED = true;
    /**
     * A compile-time false, so every logcat branch below is skipped and only the file path through
     * writeLogEntry runs.
     */
    private static final boolean LOGCAT_ENABLED = false;

    private Logger() {
    }

    /**
     * Used for logging the debug message
     *
     * @param message <code>String</code>
     */
    public static void logDebug(String message) {
        if (LOGCAT_ENABLED) {
            Log.d(TAG, message);
        }
        writeLogEntry(LogLevel.DEBUG, DEBUG_LOG_NAME, message, null);
    }

    public static void logCdr(String message) {
        if (LOGCAT_ENABLED) {
            Log.d(TAG, message);
        }
        writeLogEntry(LogLevel.DEBUG, CDR_LOG_NAME, message, null);
    }

    /**
     * Used for logging the message which length is greater than 4000.
     *
     * @param message <code>String</code>
     */
    public static void logDebugLong(String message) {
        logChunked(message, DEBUG_LOG_NAME);
    }

    /**
     * Used for logging the message which length is greater than 4000.
     *
     * @param message <code>String</code>
     */
    public static void logWithName(String message, String logName) {
        logChunked(message, logName);
    }

    public static void logDebugException(String message, String logName, Throwable exception) {
        if (LOGCAT_ENABLED) {
            Log.d(TAG, message, exception);
        }
        writeLogEntry(LogLevel.DEBUG, logName, message, exception);
    }

    /**
     * Used for logging the error message
     *
     * @param message <code>String</code>
     */
    public static void logError(String message) {
        if (LOGCAT_ENABLED) {
            Log.e(TAG, message);
        }
        writeLogEntry(LogLevel.ERROR, EXCEPTION_LOG_NAME, message, null);
    }

    /**
     * Used for logging the stack trace
     *
     * @param message <code>String</code>
     */
    public static void logException(String message, Throwable throwable) {
        if (LOGCAT_ENABLED) {
            Log.e(TAG, message, throwable);
        }
        writeLogEntry(LogLevel.ERROR, EXCEPTION_LOG_NAME, message, throwable);
    }

    /**
     * Logcat is still attempted when shouldWriteToFile is false.
     */
    public static void logErrorToFile(String message, Throwable throwable, boolean shouldWriteToFile) {
        if (LOGCAT_ENABLED) {
            Log.e(TAG, message, throwable);
        }
        // The log entry is only written when requested
        if (shouldWriteToFile) {
            writeLogEntry(LogLevel.ERROR, EXCEPTION_LOG_NAME, message, throwable);
        }
    }

    /**
     * Used for logging the long message which length is greater than 4000. For logcat the message is split into
     * chunks of 4000 characters.
     *
     * @param veryLongString - <code>String</code>
     */
    private static void logChunked(String veryLongString, String logName) {
        // Chunking affects only the logcat copy. The file entry always gets the whole string.
        if (LOGCAT_ENABLED) {
            if (veryLongString != null) {
                String longString = "";
                final int maxSize = 4000;
                // Example: 9000 characters give chunks of 4000, 4000 and 1000 joined by newlines.
                // An exact multiple such as 8000 adds an empty final chunk, which leaves a
                // trailing newline.
                for (int i = 0; i <= veryLongString.length() / maxSize; i++) {
                    int start = i * maxSize;
                    int end = (i + 1) * maxSize;
                    end = end > veryLongString.length() ? veryLongString.length() : end;
                    longString = longString + veryLongString.substring(start, end) + "\n";
                }
                Log.d(TAG, longString);
            } else {
                Log.d(TAG, veryLongString);
            }
        }

        writeLogEntry(LogLevel.DEBUG, logName, veryLongString, null);
    }

    /**
     * Logging the information message
     *
     * @param message <code>String</code>
     */
    public static void logInfo(String message) {
        if (LOGCAT_ENABLED) {
            Log.i("MADP", message);
        }
        writeLogEntry(LogLevel.INFO, INFO_LOG_NAME, message, null);
    }

    /**
     * Until this is called with a non-null writer and config, every log call is dropped without
     * error.
     */
    public static synchronized void initialize(final LogWriter writer, DeviceIdStore config) {
        logWriter = writer;
        appConfig = config;
    }

    /**
     * Used for logging the verbose message
     *
     * @param message <code>String</code>
     */
    public static void logVerbose(String message) {
        // Never writes to the file, so with logcat disabled this call has no effect.
        if (LOGCAT_ENABLED) {
            Log.v("MADP", message);
        }
    }

    /**
     * Used for logging the warning message
     *
     * @param message <code>String</code>
     */
    public static void logWarning(String message, String logName) {
        if (LOGCAT_ENABLED) {
            Log.w(TAG, message);
        }
        writeLogEntry(LogLevel.WARNING, logName, message, null);
    }

    /** Same as initialize: hands the logger the file writer and the device config. */
    public static void initLogging(final LogWriter writer, DeviceIdStore config) {
        initialize(writer, config);
    }

    public static void debug(String message) {
        logDebug(message);
    }

    public static void info(String message) {
        logInfo(message);
    }

    public static void warn(String message) {
        logWarning(message, DEBUG_LOG_NAME);
    }

    /** A warning with its cause, written to the log file only when writeToFile is true. */
    public static void warn(String message, Throwable throwable, boolean writeToFile) {
        if (LOGCAT_ENABLED) {
            Log.w(TAG, message, throwable);
        }
        if (writeToFile) {
            writeLogEntry(LogLevel.WARNING, DEBUG_LOG_NAME, message, throwable);
        }
    }

    public static void error(String message) {
        logError(message);
    }

    public static void error(String message, Throwable throwable) {
        logException(message, throwable);
    }

    /** A message in the named log (for example "ServerRequest"). */
    public static void log(String message, String logName) {
        logWithName(message, logName);
    }

    /** A web app's own debug line, written to the log named by the file the app gave. */
    public static void appDebug(String logName, String message) {
        logWithName(message, logName);
    }

    private static void writeLogEntry(LogLevel logType, String logName, String message, Throwable throwable) {
        // Entries are discarded silently until initialize has supplied both values.
        if (null != appConfig && null != logWriter) {
            // Every '[' and ']' becomes a space, so "[StorageHelper][x] msg" is stored as "
            // StorageHelper  x  msg". The stack trace is treated the same way.
            message = message == null ? null : message.replaceAll("\\[", " ").replaceAll("]", " ");
            String stackTrace = LogFormatter.formatThrowable(throwable);
            stackTrace = stackTrace == null ? "" : stackTrace.replaceAll("\\[", " ").replaceAll("]", " ");

            LogEntry logEntry = new LogEntry(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    logType,
                    System.currentTimeMillis(),
                    LogSeverity.DEV,
                    logName + " : " + message,
                    stackTrace,
                    Long.toString(Thread.currentThread().getId()),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    LogCategory.AGENT,
                    appConfig.getAndroidId(),
                    null,
                    null);
            // The device id comes from the config passed to initialize. The thread id and the
            // current time are taken at the moment of the call.
            logWriter.writeToFile(logEntry);
        }
    }
}
