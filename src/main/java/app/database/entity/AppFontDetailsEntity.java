/*
 * Room entity for a custom font row, keyed by app, environment and font id together, so a font id
 * may appear once per app and environment. The constants name the table and its columns, and the
 * object cannot be changed after Room builds it through the constructor.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import org.jetbrains.annotations.NotNull;

/**
 * A custom font used by one app and environment. IsLatest marks fonts of the app's current
 * version, IsDownload whether the font file is on the device; TimeStamp is the font's last change.
 */
@Entity(
        tableName = AppFontDetailsEntity.TABLE_NAME,
        primaryKeys = {
            AppFontDetailsEntity.APP_ID,
            AppFontDetailsEntity.ENVIRONMENT_ID,
            AppFontDetailsEntity.FONT_ID
        }
)
public class AppFontDetailsEntity {

    // Queries and the stored schema both use these names, so renaming one changes the table and
    // needs a Room migration.
    public static final String TABLE_NAME = "AppFontDetailsEntity";
    public static final String APP_ID = "AppId";
    public static final String ENVIRONMENT_ID = "EnvironmentId";
    public static final String IS_LATEST = "IsLatest";
    public static final String FONT_ID = "FontId";
    public static final String TIME_STAMP = "TimeStamp";
    public static final String IS_DOWNLOAD = "IsDownload";

    @ColumnInfo(name = APP_ID)
    @NotNull
    private final String appId;

    @ColumnInfo(name = ENVIRONMENT_ID)
    @NotNull
    private final String environmentId;

    // IsLatest is not part of the key, so a font keeps the same row whether or not it belongs to
    // the current version.
    @ColumnInfo(name = IS_LATEST)
    private final boolean isLatest;

    @ColumnInfo(name = FONT_ID)
    @NotNull
    private final String fontId;

    // Stored as text, and the entity enforces no format for it.
    @ColumnInfo(name = TIME_STAMP)
    @NotNull
    private final String timeStamp;

    @ColumnInfo(name = IS_DOWNLOAD)
    private final boolean isDownload;

    // The parameter names match the fields. Room needs that to build the entity from a row,
    // because the fields are final and have no setters.
    public AppFontDetailsEntity(@NotNull String appId, @NotNull String environmentId, boolean isLatest,
                                @NotNull String fontId, @NotNull String timeStamp, boolean isDownload) {
        this.appId = appId;
        this.environmentId = environmentId;
        this.isLatest = isLatest;
        this.fontId = fontId;
        this.timeStamp = timeStamp;
        this.isDownload = isDownload;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    @NotNull
    public String getEnvironmentId() {
        return environmentId;
    }

    public boolean isLatest() {
        return isLatest;
    }

    @NotNull
    public String getFontId() {
        return fontId;
    }

    @NotNull
    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isDownload() {
        return isDownload;
    }
}
