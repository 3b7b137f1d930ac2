package room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a table that stores the access type timestamp for an application.
 * @param appId id of the application; primary key.
 * @param accessTypeModifiedOn stores access type time stamp.
 */
@Entity(tableName = AppAccessTimestamp.TABLE_NAME)
class AppAccessTimestamp(
    @PrimaryKey
    @ColumnInfo(name = APP_ID)
    var appId: String,

    @ColumnInfo(name = ACCESS_TYPE_MODIFIED_ON)
    var accessTypeModifiedOn: String
) {
    /**
     * These constants name the stored table and columns. Renaming one changes the schema Room
     * expects, so existing databases would need a migration.
     */
    companion object {
        // Table name
        const val TABLE_NAME = "AppAccessTypeTimeStamp"

        // Columns
        const val APP_ID = "appId"
        const val ACCESS_TYPE_MODIFIED_ON = "accessTypeModifiedOn"
    }


}
