/*
 * Turns an EventLog into a LogEntry and hands it to the LogWriter for writing to file. log first
 * resolves and formats the message text through a LocaleStrings instance built with the tag "en",
 * then builds an entry only when the event carries a builder. createLogEntry combines the
 * builder's fields, per-device values looked up through LoggingUtils and AppSharedPreferences
 * using the event's device id, and the Android id from DeviceIdStore.
 */
package net.quaritor.snap.database;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import preferences.AppSharedPreferences;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.logging.LogEntry;
import net.quaritor.snap.module.logging.LogSeverity;
import net.quaritor.snap.module.logging.LogWriter;
import net.quaritor.snap.module.logging.LoggingUtils;
import net.quaritor.snap.utils.LocaleStrings;
import net.quaritor.snap.utils.MessageResolver;

public class EventLogLogger {

    private final LogWriter logWriter;
    private final DeviceIdStore appConfig;
    private final AppSharedPreferences appSharedPreferences;

    private final LoggingUtils loggingUtils;

    private final LocaleStrings localeHelper;

    @Inject
    public EventLogLogger(LoggingUtils loggingUtils,
                          LogWriter logWriter,
                          DeviceIdStore appConfig,
                          Context context,
                          AppSharedPreferences appSharedPreferences) {
        this.loggingUtils = loggingUtils;
        this.logWriter = logWriter;
        this.appConfig = appConfig;
        this.appSharedPreferences = appSharedPreferences;
        // Built here with the fixed tag "en" rather than injected, so every message this logger
        // writes is resolved through that one instance.
        this.localeHelper = new LocaleStrings(context, "en");
    }

    private LogEntry createLogEntry(EventLog eventLog, final String formattedMessage) {
        EventLog.EventLogBuilder eventLogBuilder = eventLog.getBuilder();
        String message = eventLogBuilder.getMessage();
        // A null builder message becomes an empty string, so the entry's raw message text is never
        // null.
        if (message == null) {
            message = "";
        }

        String appIdHashed, deviceIdHashed;
        appIdHashed = deviceIdHashed = null;

        // For the "UNKNOWN" app id both ids stay null, and the tenant, device name, enrollment and
        // registration lookups below are then called with null.
        if (!"UNKNOWN".equals(eventLog.getAppId())) {
            appIdHashed = eventLog.getAppId();
            deviceIdHashed = eventLog.getDeviceId();
        }

        String appName, appVersion;
        appName = appVersion = null;

        // Display name and version are filled only for a registered device id; otherwise both stay
        // null in the entry.
        if (appSharedPreferences.isAppRegistered(deviceIdHashed)) {
            appName = appSharedPreferences.getDisplayName(deviceIdHashed);
            appVersion = appSharedPreferences.getVersionName(deviceIdHashed);
        }

        // Arguments are positional and must follow the LogEntry constructor order. Severity is
        // always LogSeverity.USER, and eventLog.getDate() must be non-null because its time in
        // milliseconds is read directly.
        return new LogEntry(
                appIdHashed,
                loggingUtils.getTenantName(deviceIdHashed),
                eventLogBuilder.getAppId(),
                eventLogBuilder.getAppName(),
                eventLogBuilder.getAppVersion(),
                eventLogBuilder.getEnvironmentId(),
                eventLogBuilder.getEnvironmentName(),
                deviceIdHashed,
                loggingUtils.getDeviceName(deviceIdHashed),
                eventLogBuilder.getLevel(),
                eventLog.getDate().getTime(),
                LogSeverity.USER,
                formattedMessage,
                message,
                eventLogBuilder.getThreadId(),
                eventLogBuilder.getClassName(),
                eventLogBuilder.getMethodName(),
                eventLogBuilder.getDebugInfo(),
                loggingUtils.getEnrollmentId(deviceIdHashed),
                eventLogBuilder.getFormId(),
                eventLogBuilder.getReferenceId(),
                eventLogBuilder.getLogCategory(),
                appConfig.getAndroidId(),
                appName,
                appVersion
        );
    }

    private String formatMessage(
            final String msgid,
            final List<String> extraParamsList,
            MessageResolver localMessageResolver) {
        String unformatted = localMessageResolver.getMessage(msgid);
        // The parameter list is spread as varargs, so a template "%s of %s" with ["2", "5"] gives
        // "2 of 5". Surplus parameters are ignored, and too few throw
        // MissingFormatArgumentException.
        return String.format(unformatted, extraParamsList.toArray());
    }

    protected void log(EventLog eventLog) {
        // Formatting runs before the builder check, so a message id whose template cannot be
        // formatted throws even when nothing would be written.
        final String formattedMessage = formatMessage(
                eventLog.getMessageId(),
                eventLog.getMessageParams(),
                localeHelper
        );

        // Events without a builder are dropped silently, since createLogEntry reads every field
        // from the builder.
        if (eventLog.getBuilder() != null) {
            LogEntry logEntry = createLogEntry(eventLog, formattedMessage);
            logWriter.writeToFile(logEntry);
        }
    }
}
