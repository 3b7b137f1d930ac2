package room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents an SQLite table for storing permission view related information for a business app.
 * Each view is associated with a roleId and an entityId.
 *
 * @constructor Main constructor for creating an instance of BusinessAppPermissionViewInfo.
 * @param roleId Identifier for the role.
 * @param viewId Id for the view.
 * @param isDefault Denotes if the view is the default one for the associated entity and role.
 * @param entityId Id of the entity the view belongs to.
 * @param orderBy Order of the view.
 * @param rowId Auto-generated primary key.
 */
@Entity(tableName = BusinessAppPermissionViewInfo.TABLE_NAME)
class BusinessAppPermissionViewInfo(

    @ColumnInfo(name = ROLE_ID)
    var roleId: Int,

    @ColumnInfo(name = VIEW_ID)
    var viewId: String,

    @ColumnInfo(name = IS_DEFAULT)
    var isDefault: String,

    @ColumnInfo(name = ENTITY_ID)
    var entityId: String,

    @ColumnInfo(name = ORDER_BY)
    var orderBy: String,

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var rowId: Int = 0
) {
    /**
     * rowId is the only key and no unique constraint is declared. Repeated role, entity and view
     * combinations are each kept as separate rows.
     */
    companion object {
        // Table name
        const val TABLE_NAME = "BusinessAppPermissionViewsInfo"

        // Columns
        const val ROLE_ID = "roleId"
        const val VIEW_ID = "viewId"
        /**
         * This is a String, not a Boolean. Readers must compare against the exact text writers
         * store.
         */
        const val IS_DEFAULT = "isDefault"
        const val ENTITY_ID = "entityId"
        /**
         * orderBy is text, so sorting on it in SQL compares strings: "10" sorts before "2".
         */
        const val ORDER_BY = "orderBy"
    }
}
