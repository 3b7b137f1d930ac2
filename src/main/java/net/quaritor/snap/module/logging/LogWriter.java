/*
 * Appends formatted log entries to per-day files and keeps one open BufferedWriter per file in a
 * map. writeToFile chooses a writer from the entry's category (agent, tenant or app), and the
 * storage utilities decide which file a date and its ids map to. The first write to a file that
 * does not exist yet creates the file and its folders. When that folder then holds more than three
 * entries, older dated files are deleted and their cached writers closed.
 */
package net.quaritor.snap.module.logging;

import com.google.inject.Inject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogWriter {
    private final LoggingStorageUtils storageUtils;
    private final LogEntryFormatter entryFormatter;
    /**
     * Cache of open writers. A key is "AGENT_" plus the file name, or the device id (with app and
     * environment ids for app logs) joined to the file name by underscores, so files for different
     * days get different keys.
     */
    private final Map<String, OpenLogFile> writersByKey;

    @Inject
    public LogWriter(final LoggingStorageUtils loggingStorageUtils, final LogEntryFormatter logAdapter) {
        this.storageUtils = loggingStorageUtils;
        this.entryFormatter = logAdapter;
        this.writersByKey = new HashMap<>();
    }

    @NotNull
    private String formatLogEntry(@NotNull final LogEntry log) {
        return entryFormatter.formatEntry(log);
    }

    /**
     * Subdirectories are pruned first by recursion. File names at this level are then sorted by
     * date via StorageHelper, and if there are more than three, up to count minus three are
     * deleted in that sorted order. Example: five files give filesToDelete = 2, and the loop
     * returns once i reaches 2 or at the first file dated today or later.
     */
    private void deleteObsoleteFiles(@Nullable final File dir) {
        if (dir == null) {
            return;
        }

        final File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        final List<String> filePaths = new ArrayList<>();
        for (final File f : files) {
            if (f.isDirectory()) {
                deleteObsoleteFiles(f);
            } else {
                filePaths.add(f.getName());
            }
        }

        final List<String> fileNames = StorageHelper.sortByDate(filePaths);
        final int filesCount = fileNames.size();
        final int MAX_FILES = 3;
        if (filesCount <= MAX_FILES) {
            return;
        }

        final int filesToDelete = filesCount - MAX_FILES;
        int i = 0;
        for (final String filePath : fileNames) {
            // Names are parsed as a yyyy-MM-dd date after removing ".txt". A name that fails to
            // parse is logged and kept, but it still advances i toward filesToDelete.
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                final Date date = format.parse(filePath.replace(".txt", ""));

                // Midnight today in local time, so any file dated today compares as equal and is
                // kept.
                final Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                todayCalendar.set(Calendar.MINUTE, 0);
                todayCalendar.set(Calendar.SECOND, 0);
                todayCalendar.set(Calendar.MILLISECOND, 0);

                // Stop at the first file from today or later, or once enough files were deleted
                if (date.compareTo(todayCalendar.getTime()) >= 0 || i == filesToDelete) {
                    return;
                }
                final String fileToDelete = dir.getAbsolutePath() + "/" + filePath;
                deleteFile(fileToDelete);
                // The cached writer for the deleted file is found by comparing absolute paths,
                // then closed and dropped from the cache. If no key matches, remove returns null
                // and closeWriter does nothing.
                String logFileWriterKey = null;
                Set<String> logFileWriterKeys = writersByKey.keySet();
                for (String key : logFileWriterKeys) {
                    if (writersByKey.get(key).getFile().getAbsolutePath().equals(fileToDelete)) {
                        logFileWriterKey = key;
                        break;
                    }
                }
                closeWriter(writersByKey.remove(logFileWriterKey));
            } catch (ParseException pe) {
                Logger.logException("[LogWriter][deleteObsoleteFiles] invalid filename", pe);
            }
            i++;
        }
    }

    private static void closeWriter(@Nullable final OpenLogFile openLogFile) {
        if (openLogFile == null) {
            return;
        }
        try {
            openLogFile.getWriter().close();
        } catch (final IOException e) {
            Logger.logException("[LogWriter][closeWriter] exception occured:", e);
        }
    }

    /**
     * The deletion result is only logged, so a failed delete does not stop pruning.
     */
    private static void deleteFile(@NotNull final String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            final boolean isDeleted = file.delete();
            Logger.logDebug("[LogWriter][fileDelete] deletion result : " + isDeleted + ", deleting file : " + file.getPath());
        }
    }

    @NotNull
    private BufferedWriter getAgentWriter(@NotNull final LogEntry log) throws IOException {
        // Agent entries go to the diagnostic file for the entry's date. The AGENT_ prefix keeps
        // these keys apart from tenant and app keys.
        final File currentDiagnosticFile = storageUtils.getDiagnosticLogFile(log.getDate());
        final String writerKey = "AGENT_" + currentDiagnosticFile.getName();
        return getFileWriter(writerKey, currentDiagnosticFile);
    }

    @NotNull
    private BufferedWriter getAppWriter(@NotNull final LogEntry log) throws IOException {
        final File appLogFile = storageUtils.getAppLogFile(log.getDeviceId(), log.getAppId(), log.getEnvironmentId(), log.getDate());
        final String writerKey = log.getDeviceId() + "_" + log.getAppId() + "_" + log.getEnvironmentId() + "_" + appLogFile.getName();
        return getFileWriter(writerKey, appLogFile);
    }

    /**
     * For a file that already exists, the cached writer is reused, or an append-mode writer is
     * opened and cached. A missing file gets its folders and the file created and a new writer
     * cached, and pruning then runs.
     */
    private BufferedWriter getFileWriter(final String keyName, final File currentLogFile) throws IOException {
        if (currentLogFile.exists()) {
            OpenLogFile writer = writersByKey.get(keyName);
            if (writer == null) {
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(currentLogFile, true));
                writer = new OpenLogFile();
                writer.setWriter(bufferedWriter);
                writer.setFile(currentLogFile);
                writersByKey.put(keyName, writer);
            }
            return writer.getWriter();
        }
        final File logFilesDir = currentLogFile.getParentFile();
        if (!logFilesDir.exists()) {
            logFilesDir.mkdirs();
        }
        final boolean isCreated = currentLogFile.createNewFile();
        Logger.logDebug("[LogWriter][getFileWriter] creation result : " + isCreated + ", created file : " + currentLogFile.getPath());
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(currentLogFile, true));
        OpenLogFile writer = new OpenLogFile();
        writer.setWriter(bufferedWriter);
        writer.setFile(currentLogFile);
        // put returns any writer already stored under this key, for example one whose file has
        // since gone from disk, and that writer is closed here.
        closeWriter(writersByKey.put(keyName, writer));
        final File[] dirFiles = logFilesDir.listFiles();
        // Pruning runs only right after a new file is created. listFiles also counts
        // subdirectories toward the threshold of three.
        if (dirFiles != null && dirFiles.length > 3) {
            deleteObsoleteFiles(logFilesDir);
        }
        return bufferedWriter;
    }

    @NotNull
    private BufferedWriter getTenantWriter(@NotNull final LogEntry log) throws IOException {
        final File tenantLogFile = storageUtils.getTenantLogFile(log.getDeviceId(), log.getDate());
        final String writerKey = log.getDeviceId() + "_" + tenantLogFile.getName();
        return getFileWriter(writerKey, tenantLogFile);
    }

    /**
     * Any other category returns null, and writeText then writes nothing.
     */
    private BufferedWriter getWriter(@NotNull final LogEntry logEntry) throws IOException {
        switch (logEntry.getLogCategory()) {
            case AGENT:
                return getAgentWriter(logEntry);
            case TENANT:
                return getTenantWriter(logEntry);
            case APP:
                return getAppWriter(logEntry);
            default:
                return null;
        }
    }

    /**
     * Flushing after each entry puts it in the file at once, since writers stay open in the cache
     * between calls.
     */
    private static void writeText(@Nullable final BufferedWriter fileWriter, @NotNull final String text) throws IOException {
        if (fileWriter != null) {
            fileWriter.write(text);
            fileWriter.flush();
        }
    }

    /**
     * IOExceptions from opening or writing are logged here and not passed to the caller.
     */
    public void writeToFile(@NotNull final LogEntry log) {
        try {
            final BufferedWriter fileWriter = getWriter(log);
            writeText(fileWriter, formatLogEntry(log));
        } catch (final IOException e) {
            Logger.logException("[LogWriter][writeToFile] exception occured:", e);
        }
    }

    /**
     * Pairs an open writer with its file so deleteObsoleteFiles can match cached writers to the
     * paths it deletes.
     */
    private static class OpenLogFile {
        private BufferedWriter writer;
        private File file;

        public OpenLogFile() {
            super();
        }

        public BufferedWriter getWriter() {
            return this.writer;
        }

        public File getFile() {
            return this.file;
        }

        public void setWriter(final BufferedWriter writer) {
            this.writer = writer;
        }

        public void setFile(final File file) {
            this.file = file;
        }
    }
}
