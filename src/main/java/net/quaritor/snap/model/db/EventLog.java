/*
 * Every static factory funnels into of(), which turns the placeholder values into strings, stamps
 * the current time, stores the given device id as both appId and deviceId, and attaches the
 * builder. create() and its aliases take the level from the builder through levelOf(), while the
 * success, info, error and failure factories fix it. The constructor keeps its own copy of the
 * values, and the getters hand out only a read-only view or joined text, so an entry's message
 * stays as it was made. tenantId and timestampString are not set at construction and remain null
 * until their setters run. EventLogBuilder is a chainable context holder: named fields for common
 * details, alias setters that write the same field, and a details map for the rest, which
 * getDebugInfo and getReferenceId read back.
 */
package net.quaritor.snap.model.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;

/**
 * One entry of the user-visible event log: a message id (a key of the localized event strings,
 * "el_..."), the values that fill its placeholders, its level and time, the tenant it belongs to,
 * and the builder with the context it was raised in (class, method, app, environment). Entries
 * are stored as JSON (EventLogsDaoHelper) and written to the log files (EventLogLogger).
 *
 * The static factories are the names callers raise entries under: all take the message id, the
 * tenant's device id ("UNKNOWN" when there is none), the builder and the placeholder values. The
 * error and failure ones are ERROR entries, the success and info ones MESSAGE entries, and the
 * others follow the builder's level.
 */
public class EventLog {

    /**
     * The value callers pass as deviceId when no tenant device id exists; nothing in this class
     * substitutes it for a null on its own.
     */
    public static final String UNKNOWN = "UNKNOWN";

    private EventLevel level;
    private String messageId;
    /**
     * After construction this is always a private list and never null; no method here changes it
     * afterwards.
     */
    private List<String> messageParams;
    private Date date;
    /**
     * The factories set this to the same value as deviceId; only direct constructor calls can make
     * the two differ.
     */
    private String appId;
    private String deviceId;
    /**
     * Null until setTenantId is called; it is separate from the tenantId detail that the builder
     * can carry.
     */
    private String tenantId;
    /**
     * Not derived from date; it stays null until setTimestampString or setFormattedTimestamp
     * stores a preformatted text.
     */
    private String timestampString;
    /**
     * Set only by the factories; an entry made with the public constructor has a null builder.
     */
    private EventLogBuilder builder;

    /**
     * appId is the tenant the entry belongs to, or "UNKNOWN"; deviceId the device id stored with
     * it.
     */
    public EventLog(EventLevel level, String messageId, List<String> messageParams, Date date, String appId, String deviceId) {
        this.level = level;
        this.messageId = messageId;
        // The copy means later changes to the caller's list do not reach the entry, and a null
        // list becomes empty, so getMessage returns "" instead of failing on null.
        this.messageParams = messageParams == null ? new ArrayList<>() : new ArrayList<>(messageParams);
        this.date = date;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    /**
     * Shared by every factory: it builds the string values, the current time and the
     * appId/deviceId pair, then attaches the builder, which the constructor does not take.
     */
    private static EventLog of(EventLevel level, String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        List<String> values = new ArrayList<>();
        // A bare null passed for the varargs arrives as a null array, not as one null element, and
        // gives an empty value list.
        if (params != null) {
            for (Object param : params) {
                // A null element becomes "" rather than "null"; for example, params ("Forms",
                // null, 3) give ["Forms", "", "3"].
                values.add(param == null ? "" : String.valueOf(param));
            }
        }
        // The date is taken when the entry is built, not when it is written out.
        EventLog log = new EventLog(level, messageId, values, new Date(), deviceId, deviceId);
        log.builder = builder;
        return log;
    }

    /**
     * Only a builder whose level is LogLevel.ERROR gives ERROR; a null builder, or a fresh builder
     * left at its INFO default, gives MESSAGE.
     */
    private static EventLevel levelOf(EventLogBuilder builder) {
        return builder != null && builder.getLevel() == LogLevel.ERROR ? EventLevel.ERROR : EventLevel.MESSAGE;
    }

    /**
     * The level follows the builder; the factories from build through createWithCredential below
     * simply call this method.
     */
    public static EventLog create(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(levelOf(builder), messageId, deviceId, builder, params);
    }

    public static EventLog build(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createEventLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createEvent(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createDeviceEvent(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createSyncLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createWithArgument(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createWithDetails(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createWithDetail(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createWithDevice(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    public static EventLog createWithCredential(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return create(messageId, deviceId, builder, params);
    }

    /**
     * The level is MESSAGE whatever the builder's level is, so a builder set to ERROR still gives
     * a MESSAGE entry, while the builder keeps ERROR for its log-file line.
     */
    public static EventLog createSuccessLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.MESSAGE, messageId, deviceId, builder, params);
    }

    public static EventLog createSuccessEventLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.MESSAGE, messageId, deviceId, builder, params);
    }

    public static EventLog createInfoLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.MESSAGE, messageId, deviceId, builder, params);
    }

    public static EventLog createInfoEvent(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.MESSAGE, messageId, deviceId, builder, params);
    }

    /**
     * The level is ERROR even when the builder is left at INFO; the failure factories below do the
     * same.
     */
    public static EventLog createErrorLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.ERROR, messageId, deviceId, builder, params);
    }

    public static EventLog createErrorEvent(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.ERROR, messageId, deviceId, builder, params);
    }

    public static EventLog createFailure(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.ERROR, messageId, deviceId, builder, params);
    }

    public static EventLog createFailureLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.ERROR, messageId, deviceId, builder, params);
    }

    public static EventLog createFailLog(String messageId, String deviceId, EventLogBuilder builder, Object... params) {
        return of(EventLevel.ERROR, messageId, deviceId, builder, params);
    }

    public EventLevel getLevel() {
        return level;
    }

    /**
     * Returns the EventLevel, unlike EventLogBuilder.getSeverity, which returns the log level's
     * name as text.
     */
    public EventLevel getSeverity() {
        return level;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the message id key, not localized text.
     */
    public String getTitle() {
        return messageId;
    }

    public List<String> getMessageParams() {
        // The view cannot be changed: add or set calls on it throw UnsupportedOperationException.
        return Collections.unmodifiableList(messageParams);
    }

    /** The message's placeholder values, joined (the stored summary of the entry). */
    public String getMessage() {
        // Joined with comma and space: values ["Forms", "3"] give "Forms, 3", and an entry with no
        // values gives "".
        return String.join(", ", messageParams);
    }

    public Date getDate() {
        return date;
    }

    /**
     * Same Date object as getDate.
     */
    public Date getTimestamp() {
        return date;
    }

    /**
     * For factory-built entries this equals the device id given to the factory, such as "UNKNOWN".
     */
    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Changes only deviceId; appId keeps the value the factory gave it.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTimestampString() {
        return timestampString;
    }

    public void setTimestampString(String timestampString) {
        this.timestampString = timestampString;
    }

    /**
     * Alias for setTimestampString.
     */
    public void setFormattedTimestamp(String timestampString) {
        setTimestampString(timestampString);
    }

    /**
     * Null for entries built with the public constructor.
     */
    public EventLogBuilder getBuilder() {
        return builder;
    }

    /**
     * Where an entry was raised: class, method, thread, the app and environment, and the level
     * and log category of its log-file line. Setters that name the same field (setLevel and
     * setLogLevel, setClassName and setSource ...) are the callers' names for it; other details
     * are kept by name.
     */
    public static class EventLogBuilder {

        /**
         * With no level set, levelOf maps this INFO default to a MESSAGE entry.
         */
        private LogLevel level = LogLevel.INFO;
        /**
         * Every builder starts in the TENANT category until setCategory or setLogCategory changes
         * it.
         */
        private LogCategory category = LogCategory.TENANT;
        private String className;
        private String methodName;
        /**
         * Kept as text; the long overload converts its number before storing it.
         */
        private String threadId;
        private String appId;
        private String appName;
        private String appVersion;
        private String environmentId;
        private String environmentName;
        private String deviceId;
        private String deviceName;
        private String enrollmentId;
        private String formId;
        private String message;
        /**
         * Holds the named extras that have no field of their own; setting a key again replaces the
         * earlier value, and null values are kept as null.
         */
        private final Map<String, String> details = new HashMap<>();

        /**
         * Leaves null as null rather than "null", unlike the factories, which turn null values
         * into "".
         */
        private static String text(Object value) {
            return value == null ? null : String.valueOf(value);
        }

        /**
         * Every named-extra setter goes through here, so each one overwrites its own key and
         * returns the builder for chaining.
         */
        private EventLogBuilder detail(String key, Object value) {
            details.put(key, text(value));
            return this;
        }

        public LogLevel getLevel() {
            return level;
        }

        /**
         * A null level is accepted; getSeverity and getLogTypeId then return null, and create
         * gives a MESSAGE entry.
         */
        public EventLogBuilder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public EventLogBuilder setLogLevel(LogLevel level) {
            return setLevel(level);
        }

        public LogCategory getLogCategory() {
            return category;
        }

        public EventLogBuilder setCategory(LogCategory category) {
            this.category = category;
            return this;
        }

        public EventLogBuilder setLogCategory(LogCategory category) {
            return setCategory(category);
        }

        /** The level's name and id, as written in a log-file line. */
        public String getSeverity() {
            // getSeverity and getLogTypeId read the same level, so both change together when the
            // level is set.
            return level == null ? null : level.getName();
        }

        public String getLogTypeId() {
            return level == null ? null : level.getId();
        }

        public String getClassName() {
            return className;
        }

        public EventLogBuilder setClassName(String className) {
            this.className = className;
            return this;
        }

        /**
         * setSource, setSourceClass and setTag all write className, so the last of them called
         * wins.
         */
        public EventLogBuilder setSource(String className) {
            return setClassName(className);
        }

        public EventLogBuilder setSourceClass(String className) {
            return setClassName(className);
        }

        public EventLogBuilder setTag(String className) {
            return setClassName(className);
        }

        public String getMethodName() {
            return methodName;
        }

        public EventLogBuilder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public EventLogBuilder setMethod(String methodName) {
            return setMethodName(methodName);
        }

        /**
         * setMethod and setAction both write methodName.
         */
        public EventLogBuilder setAction(String methodName) {
            return setMethodName(methodName);
        }

        public String getThreadId() {
            return threadId;
        }

        public EventLogBuilder setThreadId(long threadId) {
            // For example, thread id 42 is stored as "42".
            this.threadId = Long.toString(threadId);
            return this;
        }

        public EventLogBuilder setThreadId(String threadId) {
            this.threadId = threadId;
            return this;
        }

        public String getAppId() {
            return appId;
        }

        public EventLogBuilder setAppId(Object appId) {
            // Takes any object and stores its text, so Integer 5 becomes "5" and null stays null.
            this.appId = text(appId);
            return this;
        }

        public String getAppName() {
            return appName;
        }

        public EventLogBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public String getAppVersion() {
            return appVersion;
        }

        /**
         * setVersion writes this same field, so the last of the two calls wins.
         */
        public EventLogBuilder setAppVersion(Object appVersion) {
            this.appVersion = text(appVersion);
            return this;
        }

        public EventLogBuilder setVersion(Object appVersion) {
            return setAppVersion(appVersion);
        }

        public String getEnvironmentId() {
            return environmentId;
        }

        public EventLogBuilder setEnvironmentId(String environmentId) {
            this.environmentId = environmentId;
            return this;
        }

        public String getEnvironmentName() {
            return environmentName;
        }

        public EventLogBuilder setEnvironmentName(String environmentName) {
            this.environmentName = environmentName;
            return this;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public EventLogBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public EventLogBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public String getEnrollmentId() {
            return enrollmentId;
        }

        public String getFormId() {
            return formId;
        }

        /**
         * The setter is named setFormGuid, but it writes the field read by getFormId.
         */
        public EventLogBuilder setFormGuid(String formId) {
            this.formId = formId;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public EventLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The stack trace or exception text given with the entry, or null. */
        public String getDebugInfo() {
            // The stack trace wins when both keys are present; a key missing or stored with a null
            // value falls through to the exception text, and with neither set the result is null.
            String stackTrace = details.get("stackTrace");
            return stackTrace != null ? stackTrace : details.get("exception");
        }

        /** The form or asset document the entry is about, or null. */
        public String getReferenceId() {
            // Filled only through setReferenceId.
            return details.get("referenceId");
        }

        public Map<String, String> getDetails() {
            // The view is read-only, but it still shows details added later through the builder's
            // setters.
            return Collections.unmodifiableMap(details);
        }

        public EventLogBuilder setAppGuid(String value) {
            return detail("appGuid", value);
        }

        public EventLogBuilder setAppVersionGuid(String value) {
            return detail("appVersionGuid", value);
        }

        public EventLogBuilder setAppKey(Object value) {
            return detail("appKey", value);
        }

        public EventLogBuilder setAppCode(Object value) {
            return detail("appCode", value);
        }

        public EventLogBuilder setAppPlatform(Object value) {
            return detail("appPlatform", value);
        }

        public EventLogBuilder setAppType(Object value) {
            return detail("appType", value);
        }

        public EventLogBuilder setEnvironmentGuid(String value) {
            return detail("environmentGuid", value);
        }

        /**
         * Writes the same "environmentGuid" key as setEnvironmentGuid.
         */
        public EventLogBuilder setGuid(String value) {
            return setEnvironmentGuid(value);
        }

        public EventLogBuilder setEnvironmentGenyId(String value) {
            return detail("environmentGenyId", value);
        }

        public EventLogBuilder setEnvironmentType(String value) {
            return detail("environmentType", value);
        }

        public EventLogBuilder setKeyName(String value) {
            return detail("keyName", value);
        }

        public EventLogBuilder setPackageName(String value) {
            return detail("packageName", value);
        }

        public EventLogBuilder setRecordId(String value) {
            return detail("recordId", value);
        }

        public EventLogBuilder setReferenceId(Object value) {
            return detail("referenceId", value);
        }

        public EventLogBuilder setReason(String value) {
            return detail("reason", value);
        }

        public EventLogBuilder setDetails(String value) {
            return detail("details", value);
        }

        public EventLogBuilder setDescription(String value) {
            return detail("description", value);
        }

        public EventLogBuilder setErrorCode(Object value) {
            return detail("errorCode", value);
        }

        /**
         * The value is stored via String.valueOf, so a Throwable is kept as its toString text
         * (class name and message), not as its stack trace.
         */
        public EventLogBuilder setException(Object value) {
            return detail("exception", value);
        }

        /**
         * Preferred over the exception text by getDebugInfo.
         */
        public EventLogBuilder setStackTrace(String value) {
            return detail("stackTrace", value);
        }

        public EventLogBuilder setExtra(Object value) {
            return detail("extra", value);
        }

        public EventLogBuilder setExtra1(Object value) {
            return detail("extra1", value);
        }

        public EventLogBuilder setExtra2(Object value) {
            return detail("extra2", value);
        }

        /**
         * Stored in the details map only; it does not set the tenantId of the EventLog entry.
         */
        public EventLogBuilder setTenantId(Object value) {
            return detail("tenantId", value);
        }

        public EventLogBuilder setUserId(Object value) {
            return detail("userId", value);
        }

        public EventLogBuilder setUserName(String value) {
            return detail("userName", value);
        }

        /**
         * Same "userName" key as setUserName.
         */
        public EventLogBuilder setUsername(String value) {
            return setUserName(value);
        }

        public EventLogBuilder setWorkflowId(Object value) {
            return detail("workflowId", value);
        }

        public EventLogBuilder setWorkflowName(String value) {
            return detail("workflowName", value);
        }
    }

    /** The same builder under the short name some callers use. */
    public static class Builder extends EventLogBuilder {
    }
}
