package room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents an SQLite table for storing the roles of an environment of a business app.
 *
 * @constructor Main constructor for creating an instance of BusinessAppEnvironmentRole.
 * @param appId Identifier of the business application.
 * @param environmentId Identifier of the environment associated with the roles.
 * @param roleIds Ids of the roles of the associated environment.
 * @param rowId Auto-generated primary key.
 */
@Entity(tableName = BusinessAppEnvironmentRole.TABLE_NAME)
class BusinessAppEnvironmentRole(
    @ColumnInfo(name = APP_ID)
    var appId: Int,

    @ColumnInfo(name = ENVIRONMENT_ID)
    var environmentId: Int,

    @ColumnInfo(name = ROLE_IDS)
    var roleIds: String,

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var rowId: Int = 0

) {
    /**
     * Room treats a rowId of 0 as unset and assigns the next id on insert. The same appId and
     * environmentId can therefore be stored more than once.
     */
    companion object {
        // Table name
        const val TABLE_NAME = "BusinessAppEnvironmentRoles"

        // Columns
        const val APP_ID = "appId"
        const val ENVIRONMENT_ID = "environmentId"
        /**
         * All role ids share one text column. Nothing here fixes their format.
         */
        const val ROLE_IDS = "roleIds"
    }
}
