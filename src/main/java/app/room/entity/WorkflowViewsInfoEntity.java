/*
 * Room table row that lists view ids for one item type, keyed by ItemTypeId, with int AppId and
 * EnvironmentId and a FormId string. The viewIds list is packed into one column through
 * StringListConverter. The constructor's parameter names match the fields so Room can build rows
 * through it, and the COLUMN_ constants repeat the @ColumnInfo names for queries.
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
 * The unique index and the primary key both cover ItemTypeId, so storing views for an existing
 * item type collides with that row.
 */
@Entity(
        indices = @Index(
                unique = true,
                value = "ItemTypeId"
        ),
        tableName = "WorkflowViewsInfoEntity"
)
public class WorkflowViewsInfoEntity {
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
     * Converted on each read and write by StringListConverter. The constructor and setter store
     * the given list itself, so later changes to it show through before saving.
     */
    @ColumnInfo(
            name = "ViewIds"
    )
    @TypeConverters(StringListConverter.class)
    private List<String> viewIds;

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

    public List<String> getViewIds() {
        return this.viewIds;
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

    public void setViewIds(List<String> viewIds) {
        this.viewIds = viewIds;
    }

    /**
     * Parameters run formId, appId, environmentId, viewIds, itemTypeId, which is not the order of
     * the fields, so positional callers must match this signature.
     */
    @Inject
    public WorkflowViewsInfoEntity(@NotNull String formId, @NotNull int appId, @NotNull int environmentId, @NotNull List<String> viewIds, @NotNull String itemTypeId) {
        this.formId = formId;
        this.appId = appId;
        this.environmentId = environmentId;
        this.viewIds = viewIds;
        this.itemTypeId = itemTypeId;
    }

    public static final String COLUMN_FORM_ID = "FormId";
    public static final String COLUMN_APP_ID = "AppId";
    public static final String COLUMN_ENVIRONMENT_ID = "EnvironmentId";
    public static final String COLUMN_VIEW_IDS = "ViewIds";
    public static final String COLUMN_ITEM_TYPE_ID = "ItemTypeId";
    public static final String TABLE_NAME = "WorkflowViewsInfoEntity";
}
