package net.quaritor.snap.database.room.dao.formapps;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;

import app.replication.entity.AssetStateEntity;

/**
 * With REPLACE, any row that conflicts on a unique or primary key is deleted first, then this
 * entity is inserted.
 */
@Dao
public interface AssetStateDao extends AssetStateDaoBase {
    /**
     * Insert a entity in the database. If the required entity already exists, then replace it.
     *
     * @param assetState entity to be inserted or updated.
     */
    @Insert(onConflict = REPLACE)
    void insert(AssetStateEntity assetState);
}
