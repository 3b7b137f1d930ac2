/*
 * Room entity that records, for one asset, the replication it belongs to, a direction string and a
 * byte count. Room builds rows through the one constructor, which takes all four values. The
 * setters let callers change a loaded row before it is written back.
 */
package app.replication.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = AssetStateEntity.TABLE_NAME)
public class AssetStateEntity {

    /**
     * Only the table, asset id and replication id names are public constants, so other classes can
     * name those three by constant; direction and bytes stay private.
     */
    public static final String TABLE_NAME = "AppReplicationsAssetStateEntity";
    public static final String ASSET_ID_COLUMN = "AssetId";
    public static final String REPLICATION_ID_COLUMN = "ReplicationId";
    private static final String DIRECTION_COLUMN = "Direction";
    private static final String BYTES_COLUMN = "Bytes";

    /**
     * Primary key, so the table holds at most one row per asset id.
     */
    @NotNull
    @ColumnInfo(name = ASSET_ID_COLUMN)
    @PrimaryKey
    private String assetId;

    @NotNull
    @ColumnInfo(name = REPLICATION_ID_COLUMN)
    private String replicationId;

    @NotNull
    @ColumnInfo(name = DIRECTION_COLUMN)
    private String direction;

    /**
     * Plain int, so a byte count above Integer.MAX_VALUE cannot be stored in this column.
     */
    @ColumnInfo(name = BYTES_COLUMN)
    private int bytes;

    public AssetStateEntity(@NotNull String assetId,
                            @NotNull String replicationId,
                            @NotNull String direction,
                            int bytes) {
        this.assetId = assetId;
        this.replicationId = replicationId;
        this.direction = direction;
        this.bytes = bytes;
    }

    @NotNull
    public String getAssetId() {
        return assetId;
    }

    public int getBytes() {
        return bytes;
    }

    @NotNull
    public String getDirection() {
        return direction;
    }

    @NotNull
    public String getReplicationId() {
        return replicationId;
    }

    public void setAssetId(@NotNull String assetId) {
        this.assetId = assetId;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public void setDirection(@NotNull String direction) {
        this.direction = direction;
    }

    public void setReplicationId(@NotNull String replicationId) {
        this.replicationId = replicationId;
    }

}
