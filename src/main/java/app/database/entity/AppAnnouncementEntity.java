/*
 * Room entity for the "AppAnnouncementsEntity" table, where each row holds one announcement keyed
 * by its id and tagged with app and environment ids, a read flag, a type, a date-time string and a
 * JSON payload. The public string constants give the table and column names, so SQL written
 * elsewhere can use them in place of literals. Room can build rows through the seven-argument
 * constructor, whose parameters match the fields by name, and reads and writes the private fields
 * through the getter and setter pairs.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The unique index repeats the primary key's uniqueness on the id column, so SQLite rejects a
 * second row with the same announcement id unless the insert's conflict strategy says otherwise.
 */
@Entity(
        tableName = AppAnnouncementEntity.TABLE_NAME,
        indices = {
            @Index(
                    unique = true,
                    value = AppAnnouncementEntity.APP_ANNOUNCEMENT_ID
            )
        }
)
public class AppAnnouncementEntity {

    // The table name uses the plural "Announcements" and differs from the class name, so raw
    // queries must use this constant.
    public static final String TABLE_NAME = "AppAnnouncementsEntity";
    public static final String APP_ANNOUNCEMENT_ID = "AppAnnouncementId";
    public static final String APP_ID = "AppId";
    public static final String ENVIRONMENT_ID = "EnvironmentId";
    public static final String READ_STATUS = "ReadStatus";
    public static final String ANNOUNCEMENT_TYPE = "AnnouncementType";
    public static final String DATE_TIME = "DateTime";
    public static final String JSON = "Json";

    // The announcement id is the primary key, and @NotNull makes Room declare the column NOT NULL.
    @ColumnInfo(name = APP_ANNOUNCEMENT_ID)
    @PrimaryKey
    @NotNull
    private String appAnnouncementId;

    @ColumnInfo(name = APP_ID)
    @NotNull
    private String appId;

    @ColumnInfo(name = ENVIRONMENT_ID)
    @NotNull
    private String environmentId;

    // A primitive boolean, stored by Room as an integer column holding 0 or 1 that can never be
    // null.
    @ColumnInfo(name = READ_STATUS)
    private boolean readStatus;

    @ColumnInfo(name = ANNOUNCEMENT_TYPE)
    @NotNull
    private String announcementType;

    // The date-time is kept as text, so an ORDER BY on this column compares strings rather than
    // time values.
    @ColumnInfo(name = DATE_TIME)
    @NotNull
    private String dateTime;

    // The announcement payload is stored as unparsed JSON text, and only the other columns are
    // available to SQL filters.
    @ColumnInfo(name = JSON)
    @NotNull
    private String json;

    // Sets every column at once, and no value is checked, so the non-null rules hold only if
    // callers keep them.
    @Inject
    public AppAnnouncementEntity(@NotNull String appAnnouncementId,
            @NotNull String appId,
            @NotNull String environmentId,
            boolean readStatus,
            @NotNull String announcementType,
            @NotNull String dateTime,
            @NotNull String json) {
        this.appAnnouncementId = appAnnouncementId;
        this.appId = appId;
        this.environmentId = environmentId;
        this.readStatus = readStatus;
        this.announcementType = announcementType;
        this.dateTime = dateTime;
        this.json = json;
    }

    @NotNull
    public String getAppAnnouncementId() {
        return appAnnouncementId;
    }

    public void setAppAnnouncementId(@NotNull String appAnnouncementId) {
        this.appAnnouncementId = appAnnouncementId;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    public void setAppId(@NotNull String appId) {
        this.appId = appId;
    }

    @NotNull
    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(@NotNull String environmentId) {
        this.environmentId = environmentId;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    @NotNull
    public String getAnnouncementType() {
        return announcementType;
    }

    public void setAnnouncementType(@NotNull String announcementType) {
        this.announcementType = announcementType;
    }

    @NotNull
    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(@NotNull String dateTime) {
        this.dateTime = dateTime;
    }

    @NotNull
    public String getJson() {
        return json;
    }

    public void setJson(@NotNull String json) {
        this.json = json;
    }

}
