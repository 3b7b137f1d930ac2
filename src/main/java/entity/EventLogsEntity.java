/*
 * A Room entity whose fields are all final and set once in the constructor. Because it has no
 * setters, Room rebuilds rows through that constructor, matching parameter names to field names.
 * The getters return each column unchanged.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One event log row of the event-log database. The whole EventLog is kept as JSON; the other
 * columns are copies used to filter and order. EventDate is the day of the event, stored through
 * DateConverter.
 */
@Entity(tableName = "EventLogsEntity")
public class EventLogsEntity {

    /**
     * EventId alone is the primary key, so inserting a second row with the same id conflicts with
     * the first; the insert's conflict strategy decides whether it replaces, is ignored or fails.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "EventId")
    private final String eventId;
    @ColumnInfo(name = "TenantId")
    private final String tenantId;
    @ColumnInfo(name = "DeviceId")
    private final String deviceId;
    @ColumnInfo(name = "AppId")
    private final String appId;
    @ColumnInfo(name = "AppEnvironmentId")
    private final String appEnvironmentId;
    @ColumnInfo(name = "AppVersion")
    private final String appVersion;
    /**
     * EventTimeStamp is plain text, so sorting by this column orders by the string, not by time.
     */
    @ColumnInfo(name = "EventTimeStamp")
    private final String eventTimeStamp;
    /**
     * Room cannot store a Date column on its own, so this field compiles only while a type
     * converter is registered for the database.
     */
    @ColumnInfo(name = "EventDate")
    private final Date eventDate;
    @ColumnInfo(name = "EventType")
    private final String eventType;
    /**
     * Json holds the whole event, so the other columns repeat parts of it; write both together
     * when an event changes, or filters on the columns disagree with the stored JSON.
     */
    @ColumnInfo(name = "Json")
    private final String json;

    /**
     * Parameter names must keep matching the field names because Room reads rows through this
     * constructor; eventId must not be null since it is the key.
     */
    public EventLogsEntity(@NonNull String eventId, String tenantId, String deviceId, String appId,
                           String appEnvironmentId, String appVersion, String eventTimeStamp,
                           Date eventDate, String eventType, String json) {
        this.eventId = eventId;
        this.tenantId = tenantId;
        this.deviceId = deviceId;
        this.appId = appId;
        this.appEnvironmentId = appEnvironmentId;
        this.appVersion = appVersion;
        this.eventTimeStamp = eventTimeStamp;
        this.eventDate = eventDate;
        this.eventType = eventType;
        this.json = json;
    }

    public String getEventId() { return eventId; }

    public String getTenantId() { return tenantId; }

    public String getDeviceId() { return deviceId; }

    public String getAppId() { return appId; }

    public String getAppEnvironmentId() { return appEnvironmentId; }

    public String getAppVersion() { return appVersion; }

    public String getEventTimeStamp() { return eventTimeStamp; }

    public Date getEventDate() { return eventDate; }

    public String getEventType() { return eventType; }

    public String getJson() { return json; }
}
