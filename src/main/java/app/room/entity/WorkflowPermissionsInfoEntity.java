/*
 * Room table row that lists permission names for one item type, keyed by the ItemTypeId text
 * column, with int AppId and EnvironmentId and a FormId string alongside. The permission list is
 * stored in a single column through StringListConverter, which defines its encoding. The
 * constructor's parameter names match the fields, which lets Room build rows with it. The COLUMN_
 * constants mirror the @ColumnInfo names for use in queries.
 */
package app.room.entity;

import androidx.room.Index;
import androidx.room.ColumnInfo;
import androidx.room.TypeConverters;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.snap.database.room.utils.StringListConverter;

import org.jetbrains.annotations.NotNull;

/**
 * ItemTypeId is both the primary key and under a unique index, so each item type has one row and a
 * second insert with the same id conflicts.
 */
@Entity(
        indices = @Index(
                unique = true,
                value = "ItemTypeId"
        ),
        tableName = "WorkflowPermissionsInfoEntity"
)
public class WorkflowPermissionsInfoEntity {
    /**
     * Ids here are ints, while the replication table stores appId and environmentId as strings, so
     * converting between the two is left to the caller.
     */
    @ColumnInfo(
            name = "AppId"
    )
    @NotNull
    private int appId;
    @ColumnInfo(
            name = "EnvironmentId"
    )
    @NotNull
    private int environmentId;
    @ColumnInfo(
            name = "FormId"
    )
    @NotNull
    private String formId;
    @ColumnInfo(
            name = "ItemTypeId"
    )
    @PrimaryKey
    @NotNull
    private String itemTypeId;
    /**
     * Room runs StringListConverter on every read and write of this column. The constructor and
     * setter keep the caller's list by reference without copying it.
     */
    @ColumnInfo(
            name = "PermissionNames"
    )
    @TypeConverters(StringListConverter.class)
    private List<String> permissionNames;

    public int getAppId() {
        return this.appId;
    }

    public int getEnvironmentId() {
        return this.environmentId;
    }

    @NotNull
    public String getFormId() {
        return this.formId;
    }

    @NotNull
    public String getItemTypeId() {
        return this.itemTypeId;
    }

    public List<String> getPermissionNames() {
        return this.permissionNames;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setEnvironmentId(int environmentId) {
        this.environmentId = environmentId;
    }

    public void setFormId(@NotNull String formId) {
        this.formId = formId;
    }

    public void setItemTypeId(@NotNull String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setPermissionNames(List<String> permissionNames) {
        this.permissionNames = permissionNames;
    }

    /**
     * The argument order differs from the field order, with formId first and itemTypeId last, so
     * positional calls must follow this order.
     */
    @Inject
    public WorkflowPermissionsInfoEntity(@NotNull String formId, @NotNull int appId, @NotNull int environmentId, @NotNull List<String> permissionNames, @NotNull String itemTypeId) {
        this.formId = formId;
        this.appId = appId;
        this.environmentId = environmentId;
        this.permissionNames = permissionNames;
        this.itemTypeId = itemTypeId;
    }

    public static final String COLUMN_FORM_ID = "FormId";
    public static final String COLUMN_APP_ID = "AppId";
    public static final String COLUMN_ENVIRONMENT_ID = "EnvironmentId";
    public static final String COLUMN_PERMISSION_NAMES = "PermissionNames";
    public static final String COLUMN_ITEM_TYPE_ID = "ItemTypeId";
    public static final String TABLE_NAME = "WorkflowPermissionsInfoEntity";
}
