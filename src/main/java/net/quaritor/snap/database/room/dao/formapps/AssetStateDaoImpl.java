/*
 * Implements AssetStateDao's one insert against a RoomDatabase. The constructor builds a single
 * insertion adapter holding an INSERT OR REPLACE statement into AppReplicationsAssetStateEntity,
 * and insert runs that adapter inside a transaction. The adapter binds the four columns by
 * position, so the SQL column order and the bind indexes must change together.
 */
package net.quaritor.snap.database.room.dao.formapps;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.replication.entity.AssetStateEntity;

import java.util.Collections;
import java.util.List;

final public class AssetStateDaoImpl implements AssetStateDao {
    private final RoomDatabase __db;
    
    private final EntityInsertionAdapter<AssetStateEntity> __insertionAdapterOfAppReplicationsAssetStateEntity;

    public AssetStateDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppReplicationsAssetStateEntity = new EntityInsertionAdapter<AssetStateEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AppReplicationsAssetStateEntity` (`AssetId`,`ReplicationId`,`Direction`,`Bytes`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AssetStateEntity value) {
                // A null String is bound as SQL NULL rather than being passed to bindString.
                if (value.getAssetId() == null) {
                    stmt.bindNull(1);
                }
                else {
                    stmt.bindString(1, value.getAssetId());
                }
                if (value.getReplicationId() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, value.getReplicationId());
                }
                if (value.getDirection() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, value.getDirection());
                }
                // Bytes is bound as a number in position 4, matching the last column in the INSERT
                // list.
                stmt.bindLong(4, value.getBytes());
            }
        };
    }

    /**
     * No type converters are reported for this class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final AssetStateEntity assetState) {
        // Throws before any work when called on the main thread. The transaction is rolled back
        // unless setTransactionSuccessful runs before endTransaction.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppReplicationsAssetStateEntity.insert(assetState);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }
}
