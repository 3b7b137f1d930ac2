/*
 * Turns a LogEntry into one text line of 27 bracketed fields followed by a newline, with the
 * timestamp printed in UTC. The pattern is built once per instance, and formatEntry fills its
 * slots in a fixed order from the entry's getters. LogWriter calls formatEntry for each entry
 * before appending the result to a file.
 */
package net.quaritor.snap.module.logging;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class LogEntryFormatter {
    private static final char OPEN_BRACKET = '[';
    private static final char CLOSE_BRACKET = ']';
    /**
     * Prints the timestamp with zero-padded fields and milliseconds, such as 09:05:03.007 for the
     * time part, with no zone suffix.
     */
    private final java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * The 27 %s slots must stay in the same order as the arguments in formatEntry; the comment on
     * each slot names its field, and the log level slot is filled from the severity name.
     */
    private final String formatPattern = OPEN_BRACKET + "%s" + CLOSE_BRACKET + //date
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // log type name
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // log type id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // log level name
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // thread id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // placeholder
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // placeholder
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // className
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // methodName
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // message
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // verbose message
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // tenant id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // tenant name
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // app id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // app version
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // app name
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // env id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // env name
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // device id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // device name
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // enrollment id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // form id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // asset doc id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // debug info
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // unique agent id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + // mc device id
            OPEN_BRACKET + "%s" + CLOSE_BRACKET + '\n'; // mc device name

    @Inject
    public LogEntryFormatter() {
        // The pattern has no zone marker, so this setting is what makes every timestamp UTC
        // instead of the device's default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String formatDate(@NotNull final Date date) {
        return dateFormat.format(date);
    }

    @NotNull
    public String formatEntry(@NotNull final LogEntry log) {
        // Adding or dropping an argument shifts every later field. With fewer than 27 arguments,
        // String.format throws MissingFormatArgumentException.
        return String.format(formatPattern,
                formatDate(log.getDate()),
                log.getLogType().getName(),
                log.getLogTypeId(),
                log.getSeverity().getName(),
                log.getThreadId(),
                log.getPlaceholderA(),
                log.getPlaceholderB(),
                log.getClassName(),
                log.getMethodName(),
                log.getMessage(),
                log.getVerboseMessage(),
                log.getTenantId(),
                log.getTenantName(),
                log.getAppId(),
                log.getAppVersion(),
                log.getAppName(),
                log.getEnvironmentId(),
                log.getEnvironmentName(),
                log.getDeviceId(),
                log.getDeviceName(),
                log.getEnrollmentId(),
                log.getFormId(),
                log.getAssetDocId(),
                log.getDebugInfo(),
                log.getUniqueAgentId(),
                log.getMcDeviceId(),
                log.getMcDeviceName());
    }
}
