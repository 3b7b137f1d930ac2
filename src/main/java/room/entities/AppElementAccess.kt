package room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents an SQLite table for storing app element access type information.
 *
 * @constructor Main constructor for creating an instance of AppElementAccess.
 * @param appId Identifier of the application.
 * @param entityId Identifier of the entity; primary key.
 * @param accessType Access type of the entity.
 * @param entityType Type of the entity.
 * @param dataGenyId Id of the DataGeny.
 */


@Entity(tableName = AppElementAccess.TABLE_NAME)
class AppElementAccess(
    @ColumnInfo(name = APP_ID)
    var appId: String,

    @PrimaryKey
    @ColumnInfo(name = ENTITY_ID)
    var entityId: String,

    @ColumnInfo(name = ACCESS_TYPE)
    var accessType: Int,

    @ColumnInfo(name = ENTITY_TYPE)
    var entityType: Int,

    @ColumnInfo(name = DATA_GENY_ID)
    var dataGenyId: String
) {
    /**
     * These constants name the stored table and columns. Renaming one changes the schema, so
     * existing databases would need a migration.
     */
    companion object {
        // Table name
        const val TABLE_NAME = "AppElementAccessType"

        // Columns
        const val APP_ID = "appId"
        /**
         * entityId alone is the primary key, so a second row with the same entityId conflicts even
         * when appId differs.
         */
        const val ENTITY_ID = "entityId"
        const val ACCESS_TYPE = "accessType"
        const val ENTITY_TYPE = "entityType"
        const val DATA_GENY_ID = "dataGenyId"
    }
}
