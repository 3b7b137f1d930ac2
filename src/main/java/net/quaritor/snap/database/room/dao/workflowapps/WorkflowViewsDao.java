/*
 * Declares Room access for WorkflowViewsInfoEntity rows: an insert that replaces conflicting rows
 * and a delete that clears the whole table.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.room.entity.WorkflowViewsInfoEntity;

@Dao
public interface WorkflowViewsDao extends WorkflowViewsDaoBase {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(WorkflowViewsInfoEntity viewsInfoEntity);

  @Query("DELETE FROM WorkflowViewsInfoEntity")
  void deleteAll();
}
