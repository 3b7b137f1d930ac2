/*
 * Appends log text to a per-day file in the logs folder that StorageHelper provides. The
 * constructor finds that folder and creates it when it is missing, then picks a file name from the
 * current GMT date and opens one appending writer. After that, writeLog writes and flushes each
 * entry through that writer. When getLogFile creates a new file, it has StorageHelper delete older
 * logs. The class also reads a stored, encrypted user name and keeps a static cache of it that all
 * instances share.
 */
package net.quaritor.snap.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LogFileWriter {

    /**
     * Maps the encrypted preference value to its decrypted text. It is static and concurrent, so
     * any instance on any thread reuses a decryption that another instance already did.
     */
    private static Map<String, String> userNameCache = new ConcurrentHashMap<String, String>();
    private final Context context;
    private final StorageHelper storageHelper;
    private final String currentLogFileName;
    private String logDirectory;
    private BufferedWriter writer;

    public LogFileWriter(Context context, StorageHelper storageHelper) {
        this.context = context;
        this.storageHelper = storageHelper;

        // Without a context, logDirectory stays null, and string concatenation in getLogFile then
        // puts the text "null" in front of the file name.
        if (null != context) {
            File file = storageHelper.getLogsDirectory();
            if (!file.exists()) {
                Logger.logDebug("logs folder created:" + file.mkdirs());
            }
            logDirectory = file.getAbsolutePath();
        }

        // The name is fixed for the life of this instance. Entries written after the GMT day
        // changes still go to the file opened here.
        currentLogFileName = getLogFileName();
        openWriter();
    }

    private void cleanOldLogs() {
        storageHelper.deleteOldLogs();
    }

    private static String getCurrentDateString() {
        // The GMT zone makes the day in the file name the same whatever the device's local zone
        // is.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date());
    }

    private static String getLogFileName() {
        return getCurrentDateString() + ".txt";
    }

    /**
     * On failure, writer stays null and write() does nothing from then on, so log entries are
     * dropped without an exception.
     */
    private void openWriter() {
        try {
            writer = new BufferedWriter(new FileWriter(getLogFile(currentLogFileName), true));
        } catch (IOException e) {
            Log.d(LogFileWriter.class.getName(), "[initialize] couldnt able to open log file:", e);
            return;
        }
    }

    private void write(String log) throws IOException {
        if (null != writer) {
            writer.write(log);
            // Flushing after each entry puts it in the file before writeLog returns, instead of
            // leaving it in the buffer.
            writer.flush();
        }
    }

    /**
     * Only builds the path and does not create the file, unlike getLogFile.
     */
    public File getCurrentLogFile() {
        String absolutePath = (logDirectory
                + File.separator + currentLogFileName);

        return new File(absolutePath);
    }

    public File getLogFile(String fileName) {
        String name = (logDirectory
                + File.separator + fileName);

        File file = new File(name);
        if (!file.exists()) {
            try {
                // createNewFile returns true only when this call made the file, so the old-log
                // cleanup runs once for each new file and not on every open.
                if (file.createNewFile()) {
                    cleanOldLogs();
                }
            } catch (IOException e) {
                Log.d("MADP", "[LogFileWriter][getLogFile] file cannot be created", e);
            }
        }

        return file;
    }

    public String getUserName() {
        String encryptedUsername = PreferenceUtils.getString(PreferenceUtils.getDefaultPreferences(context), "userName", null);
        if (null != encryptedUsername) {
            // A cached value skips the key lookup and decryption on later calls for the same
            // stored string.
            if (userNameCache.get(encryptedUsername) != null)
                return userNameCache.get(encryptedUsername);

            String userName = CryptoUtils.decrypt(CryptoUtils.getKey(context), encryptedUsername);
            userNameCache.put(encryptedUsername, userName);
            return userName;
        } else
            return "NA";
    }

    /**
     * Synchronized so that concurrent callers do not interleave their text in the one shared
     * writer.
     */
    public synchronized void writeLog(String log) {

        try {
            write(log);
        } catch (IOException e1) {
            Log.e(LogFileWriter.class.getName(), "[writeLog] couldnt able to write logs in file", e1);
        }
    }
}
