/*
 * Room data access for replication rows, each keyed by app, environment and form. It can insert
 * rows and update state or restart flags per app and environment. It can also look up one form's
 * row, list all rows, or delete an app and environment's rows.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.room.entity.WorkFlowReplicationsEntity;

import java.util.List;

@Dao
public interface WorkFlowReplicationsDao extends WorkFlowReplicationsDaoBase {

   /**
    * If the new row conflicts with an existing primary key or unique value, the old row is removed
    * and this one is stored in its place.
    */
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(WorkFlowReplicationsEntity workFlowReplicationsEntity);

   /**
    * There is no form filter, so every form's row under this app and environment gets the new
    * state.
    */
   @Query("UPDATE WorkFlowReplicationsEntity SET replicationState = :replicationStatus WHERE appId = :appId AND environmentId = :environmentId")
   void updateReplicationState(int appId, String environmentId,  int replicationStatus);

   @Query("UPDATE WorkFlowReplicationsEntity SET restartRequested = :restartStatus WHERE appId = :appId AND environmentId = :environmentId")
   void updateRestartRequested(String appId, String environmentId, boolean restartStatus);

   /**
    * Returns null when nothing matches; otherwise Room returns the first matching row.
    */
   @Query("SELECT * FROM WorkFlowReplicationsEntity WHERE appId = :appId AND environmentId = :environmentId AND formId =:formId")
   WorkFlowReplicationsEntity findByAppEnvironmentForm(String appId, String environmentId, String formId);

   @Query("SELECT * FROM WorkFlowReplicationsEntity")
   List<WorkFlowReplicationsEntity> getAll();

   /**
    * This removes the rows for every form under the app and environment.
    */
   @Query("DELETE FROM WorkFlowReplicationsEntity WHERE appId = :appId AND environmentId = :environmentId")
   void deleteByAppEnvironment(int appId, String environmentId);
}
