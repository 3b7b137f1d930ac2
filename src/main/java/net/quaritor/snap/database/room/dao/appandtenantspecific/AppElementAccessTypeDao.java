/*
 * Room DAO contract for the AppElementAccessType table: one insert that replaces on conflict, and
 * two single-row lookups that both filter on appId, one also on entityId and one also on
 * dataGenyId.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import org.jetbrains.annotations.NotNull;

import room.entities.AppElementAccess;

@Dao
public interface AppElementAccessTypeDao extends AppElementAccessBaseDao {

  /**
   * On a key conflict the old row is dropped and the new one written.
   */
  @Insert(onConflict = REPLACE)
  void insert(@NotNull AppElementAccess appElementAccess);

  @Query("SELECT * FROM AppElementAccessType WHERE appId = :appId AND entityId =:entityId")
  @NotNull
  AppElementAccess getByAppIdAndEntityId(int appId, @NotNull String entityId);

  @Query("SELECT * FROM AppElementAccessType WHERE appId = :appId AND dataGenyId =:dataGenyId")
  @NotNull
  AppElementAccess getByAppIdAndDataGenyId(int appId, @NotNull String dataGenyId);

}
