package room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents an SQLite table for storing permission related information of the roles of a business app.
 *
 * @constructor Main constructor for creating an instance of BusinessAppRolePermissionInfo.
 * @param entityId Id of the entity to which the role is associated.
 * @param appId Identifier of the corresponding business app.
 * @param entityType Represents the type of entity for which the role is present for.
 * @param roleId Identifier for the role.
 * @param permissions Set of permissions associated with the role in string form.
 * @param rowId Auto-generated primary key.
 */
@Entity(tableName = BusinessAppRolePermissionInfo.TABLE_NAME)
class BusinessAppRolePermissionInfo(

    @ColumnInfo(name = ENTITY_ID)
    var entityId: String,

    @ColumnInfo(name = APP_ID)
    var appId: String,

    @ColumnInfo(name = ENTITY_TYPE)
    var entityType: Int,

    @ColumnInfo(name = ROLE_ID)
    var roleId: Int,

    @ColumnInfo(name = PERMISSIONS)
    var permissions: String,

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var rowId: Int = 0
) {
    /**
     * rowId is the only key and Room assigns it on insert when it is 0. Repeated entity and role
     * pairs become separate rows.
     */
    companion object {
        // Table name
        const val TABLE_NAME = "BusinessAppRolePermissionsInfo"

        // Columns
        const val ENTITY_ID = "entityId"
        /**
         * appId is a String here but an Int in BusinessAppEnvironmentRole. Keep that in mind when
         * matching the two tables.
         */
        const val APP_ID = "appId"
        const val ENTITY_TYPE = "entityType"
        const val ROLE_ID = "roleId"
        /**
         * The whole permission set is one string, so SQL sees it as a single value.
         */
        const val PERMISSIONS = "permissions"
    }
}
