/*
 * Room DAO for BusinessAppPermissionViewsInfo rows, looked up by entity id and a set of role ids;
 * each insert replaces a conflicting row, and delete clears the table.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import room.entities.BusinessAppPermissionViewInfo;

@Dao
public interface PermissionViewsInfoDao extends AppTenantSpecificDao{

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(@NotNull BusinessAppPermissionViewInfo viewsInfo);

  /**
   * If several default rows match the given roles, only the viewId of the first row returned is
   * used.
   */
  @Query("SELECT viewId FROM BusinessAppPermissionViewsInfo WHERE entityId = :entityId AND isDefault = \"true\" AND roleId IN (:roleIds)")
  @NotNull
  String getDefaultViewId(@NotNull String entityId, @NotNull List<Integer> roleIds);

  /**
   * Room expands roleIds into one placeholder per element, so an empty list matches no rows.
   */
  @Query("SELECT * FROM BusinessAppPermissionViewsInfo WHERE entityId = :entityId AND roleId IN (:roleIds)")
  @NotNull
  List<BusinessAppPermissionViewInfo> getPermissionViews(@NotNull String entityId, @NotNull List<Integer> roleIds);

  /**
   * With no WHERE clause, this removes every row.
   */
  @Query("DELETE FROM BusinessAppPermissionViewsInfo")
  void delete();
}
