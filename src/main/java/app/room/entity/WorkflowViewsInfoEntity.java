package app.room.entity;

import androidx.room.e1_2;
import androidx.room.j0_2;
import androidx.room.j3_2;
import androidx.room.n1_2;
import androidx.room.t0_2;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.snap.database.room.utils.StringListConverter;

import org.jetbrains.annotations.NotNull;

/**
 * Only ItemTypeId is unique, so several rows may share appId, environmentId and formId.
 */
@t0_2(
        indices = @e1_2(
                unique = true,
                value = "ItemTypeId"
        ),
        tableName = "WorkflowViewsInfoEntity"
)
public class WorkflowViewsInfoEntity {
    @j0_2(
            name = "AppId"
    )
    @NotNull
    private int appId;
    @j0_2(
            name = "EnvironmentId"
    )
    @NotNull
    private int environmentId;
    @j0_2(
            name = "FormId"
    )
    @NotNull
    private String formId;
    @j0_2(
            name = "ItemTypeId"
    )
    @n1_2
    @NotNull
    private String itemTypeId;
    /**
     * The list of view ids is stored in a single column through StringListConverter.
     */
    @j0_2(
            name = "ViewIds"
    )
    @j3_2(StringListConverter.class)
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
