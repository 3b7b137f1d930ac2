/*
 * An immutable record of one log line, carrying tenant, app, environment, device, source location
 * and message fields. The constructor derives two values: logTypeId from the level's getId(), and
 * date from an epoch millisecond timestamp. The two placeholder fields are always "0".
 * LogEntryFormatter reads every getter to build one bracketed text line. LogWriter uses the
 * category, date and the device, app and environment ids to pick and name the target file.
 */
package net.quaritor.snap.module.logging;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class LogEntry {
    @NotNull private final String tenantId;
    @NotNull private final String tenantName;
    @NotNull private final String appId;
    @NotNull private final String appName;
    @NotNull private final String appVersion;
    @NotNull private final String environmentId;
    @NotNull private final String environmentName;
    @NotNull private final String deviceId;
    @NotNull private final String deviceName;
    /**
     * Level of the entry; its name is printed by the formatter and its id is copied into
     * logTypeId.
     */
    @NotNull private final LogLevel logType;
    @NotNull private final String logTypeId;
    /**
     * Built from the constructor's millisecond timestamp; LogWriter uses it to choose the day's
     * file, and the formatter prints it in UTC.
     */
    @NotNull private final Date date;
    @NotNull private final LogSeverity severity;
    @NotNull private final String message;
    @NotNull private final String verboseMessage;
    @NotNull private final String threadId;
    @NotNull private final String className;
    @NotNull private final String methodName;
    @NotNull private final String debugInfo;
    @NotNull private final String enrollmentId;
    @NotNull private final String formId;
    @NotNull private final String assetDocId;
    @NotNull private final String uniqueAgentId;
    /**
     * Both placeholders are fixed at "0" by the constructor and fill two slots of the formatted
     * line.
     */
    @NotNull private final String placeholderA;
    @NotNull private final String placeholderB;
    /**
     * Decides in LogWriter whether the entry goes to the agent, tenant or app file.
     */
    @NotNull private final LogCategory logCategory;
    /**
     * Stored separately from deviceId and printed as its own field at the end of the formatted
     * line.
     */
    @NotNull private final String mcDeviceId;
    @NotNull private final String mcDeviceName;

    /**
     * Constructor
     *
     * @param className Class name where log is placed
     * @param methodName Method name where log is placed
     * @param message Message for entry
     * @param verboseMessage Entry with all details about log
     * @param debugInfo Debug info
     */
    public LogEntry(@NotNull final String tenantId, @NotNull final String tenantName, @NotNull final String appId,
                    @NotNull final String appName, @NotNull final String appVersion,
                    @NotNull final String environmentId, @NotNull final String environmentName,
                    @NotNull final String deviceId, @NotNull final String deviceName,
                    @NotNull final LogLevel logType, final long dateMillisecond,
                    @NotNull final LogSeverity severity, @NotNull final String message,
                    @NotNull final String verboseMessage, @NotNull final String threadId,
                    @NotNull final String className, @NotNull final String methodName,
                    @NotNull final String debugInfo, @NotNull final String enrollmentId,
                    @NotNull final String formId, @NotNull final String assetDocId, @NotNull final LogCategory logCategory, @NotNull final String uniqueAgentId,
                    @NotNull final String mcDeviceId, @NotNull final String mcDeviceName) {
        // Values are stored exactly as passed; this body performs no validation or trimming.
        this.tenantId = tenantId;
        this.tenantName = tenantName;
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.environmentId = environmentId;
        this.environmentName = environmentName;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.logType = logType;
        // getId() is called on logType here, so a null logType throws NullPointerException before
        // the entry exists.
        this.logTypeId = logType.getId();
        // Milliseconds since the epoch; for example, 1500 means one and a half seconds after it.
        this.date = new Date(dateMillisecond);
        this.severity = severity;
        this.message = message;
        this.verboseMessage = verboseMessage;
        this.threadId = threadId;
        this.className = className;
        this.methodName = methodName;
        this.debugInfo = debugInfo;
        this.enrollmentId = enrollmentId;
        this.formId = formId;
        this.assetDocId = assetDocId;
        this.uniqueAgentId = uniqueAgentId;
        // These constants are not taken from any parameter, so every entry carries the same two
        // values.
        this.placeholderA = "0";
        this.placeholderB = "0";
        this.logCategory = logCategory;
        this.mcDeviceId = mcDeviceId;
        this.mcDeviceName = mcDeviceName;
    }

    @NotNull
    public String getUniqueAgentId() {
        return uniqueAgentId;
    }

    @NotNull
    public String getVerboseMessage() {
        return verboseMessage;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    @NotNull
    public String getAppName() {
        return appName;
    }

    @NotNull
    public String getAppVersion() {
        return appVersion;
    }

    @NotNull
    public String getAssetDocId() {
        return assetDocId;
    }

    @NotNull
    public String getClassName() {
        return className;
    }

    /**
     * Returns the stored Date object itself; LogWriter and the formatter read it later, so callers
     * should not modify it.
     */
    @NotNull
    public Date getDate() {
        return date;
    }

    @NotNull
    public String getDebugInfo() {
        return debugInfo;
    }

    @NotNull
    public String getDeviceId() {
        return deviceId;
    }

    @NotNull
    public String getDeviceName() {
        return deviceName;
    }

    @NotNull
    public String getEnrollmentId() {
        return enrollmentId;
    }

    @NotNull
    public String getEnvironmentId() {
        return environmentId;
    }

    @NotNull
    public String getEnvironmentName() {
        return environmentName;
    }

    @NotNull
    public String getFormId() {
        return formId;
    }

    @NotNull
    public LogCategory getLogCategory() {
        return logCategory;
    }

    @NotNull
    public LogLevel getLogType() {
        return logType;
    }

    /**
     * Holds the value getId() gave at construction rather than calling logType again.
     */
    @NotNull
    public String getLogTypeId() {
        return logTypeId;
    }

    @NotNull
    public String getMcDeviceId() {
        return mcDeviceId;
    }

    @NotNull
    public String getMcDeviceName() {
        return mcDeviceName;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public String getMethodName() {
        return methodName;
    }

    /**
     * Always "0".
     */
    @NotNull
    public String getPlaceholderA() {
        return placeholderA;
    }

    @NotNull
    public String getPlaceholderB() {
        return placeholderB;
    }

    @NotNull
    public String getTenantId() {
        return tenantId;
    }

    @NotNull
    public String getTenantName() {
        return tenantName;
    }

    @NotNull
    public String getThreadId() {
        return threadId;
    }

    @NotNull
    public LogSeverity getSeverity() {
        return severity;
    }
}
