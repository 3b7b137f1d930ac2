/*
 * Room DAO for replication metadata rows in DataSourceReplicationsMetaEntity, keyed by
 * ReplicationId and grouped by AppId. It inserts or replaces single rows, looks rows up by id, by
 * state or all at once, and removes every row of one app.
 */
package net.quaritor.snap.database.room.dao.datasource;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import datasourceentities.DataSourceReplicationsMetaEntity;

@Dao
public interface DataSourceReplicationsMetaDao extends DataSourceBaseDao {

  /**
   * On a key conflict the existing row is replaced by the new entity.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(DataSourceReplicationsMetaEntity dataSourceReplicationsMetaEntity);

  /**
   * Returns null when no row has this id.
   */
  @Query("SELECT * FROM DataSourceReplicationsMetaEntity WHERE ReplicationId = :replicationId")
  DataSourceReplicationsMetaEntity getReplicationById(String replicationId);

  @Query("SELECT * FROM DataSourceReplicationsMetaEntity WHERE ReplicationState = :state")
  List<DataSourceReplicationsMetaEntity> getReplicationsByState(int state);

  /**
   * Removes all replication rows of the app in one statement.
   */
  @Query("DELETE FROM DataSourceReplicationsMetaEntity WHERE AppId = :appId")
  void deleteByAppId(String appId);

  @Query("SELECT * FROM DataSourceReplicationsMetaEntity")
  List<DataSourceReplicationsMetaEntity> getAllReplications();

}
