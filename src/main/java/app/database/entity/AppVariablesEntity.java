/*
 * Room entity for the "AppVariablesEntity" table, which stores one JSON text per app and
 * environment pair, with a constructor that sets all three columns and a getter and setter for
 * each.
 */
package app.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import org.jetbrains.annotations.NotNull;

/**
 * The composite key allows one variables row per (AppId, EnvironmentId) pair, and a second insert
 * for the same pair conflicts with the first.
 */
@Entity(
        tableName = AppVariablesEntity.TABLE_NAME,
        primaryKeys = {
            AppVariablesEntity.APP_ID,
            AppVariablesEntity.ENVIRONMENT_ID
        }
)
public class AppVariablesEntity {

    public static final String TABLE_NAME = "AppVariablesEntity";
    public static final String APP_ID = "AppId";
    public static final String ENVIRONMENT_ID = "EnvironmentId";
    public static final String JSON = "Json";

    @ColumnInfo(name = APP_ID)
    @NotNull
    private String appId;

    @ColumnInfo(name = ENVIRONMENT_ID)
    @NotNull
    private String environmentId;

    // All variables for the pair sit in this one JSON text, so changing a single variable means
    // rewriting the whole string.
    @ColumnInfo(name = JSON)
    @NotNull
    private String json;

    // Takes the key pair and the JSON text without checks.
    public AppVariablesEntity(@NotNull String appId, @NotNull String environmentId, @NotNull String json) {
        this.appId = appId;
        this.environmentId = environmentId;
        this.json = json;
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

    @NotNull
    public String getJson() {
        return json;
    }

    public void setJson(@NotNull String json) {
        this.json = json;
    }

}
