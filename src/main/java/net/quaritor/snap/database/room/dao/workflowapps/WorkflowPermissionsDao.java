/*
 * Room data access for workflow permission rows, scoped by app, environment and form. It supports
 * inserting with replacement and updating by primary key. It can look up one form's permissions,
 * the first or every row of an app and environment, or all rows. It can also delete one app and
 * environment's rows or clear the table.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.room.entity.WorkflowPermissionsInfoEntity;

import java.util.List;

@Dao
public interface WorkflowPermissionsDao extends WorkflowPermissionsDaoBase {

   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(WorkflowPermissionsInfoEntity workflowPermissionsInfoEntity);

   @Update
   void update(WorkflowPermissionsInfoEntity workflowPermissionsInfoEntity);

   @Query("SELECT * FROM WorkflowPermissionsInfoEntity WHERE AppId = :appId AND EnvironmentId = :environmentId AND FormId = :formId")
   WorkflowPermissionsInfoEntity findByAppEnvironmentForm(int appId, int environmentId, String formId);

   /**
    * This matches every form's row but returns only the first one, or null when none match;
    * findAllByAppEnvironment returns all of them.
    */
   @Query("SELECT * FROM WorkflowPermissionsInfoEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
   WorkflowPermissionsInfoEntity findByAppEnvironment(int appId, int environmentId);

   @Query("SELECT * FROM WorkflowPermissionsInfoEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
   List<WorkflowPermissionsInfoEntity> findAllByAppEnvironment(int appId, int environmentId);

   @Query("SELECT * FROM WorkflowPermissionsInfoEntity")
   List<WorkflowPermissionsInfoEntity> getAll();

   /**
    * This deletes the rows for every form under this app and environment.
    */
   @Query("DELETE FROM WorkflowPermissionsInfoEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
   void deleteByAppEnvironment(int appId, String environmentId);

   @Query("DELETE FROM WorkflowPermissionsInfoEntity")
   void deleteAll();
}
