package net.quaritor.snap.database.room.dao.formapps;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.replication.entity.ReplicationMetaEntity;

import java.util.List;

/**
 * This DAO will take care of inserting and updating the {@link ReplicationMetaEntity} to the database
 * and perform query on {@link ReplicationMetaEntity}
 */
@Dao
public interface AppReplicationsMetaDao extends AppReplicationsMetaDaoBase {
    /**
     * Insert a entity in the database. If the required entity already exists, then replace it.
     *
     * @param replicationMeta entity to be inserted or updated.
     */
    @Insert(onConflict = REPLACE)
    void insert(ReplicationMetaEntity replicationMeta);

    /**
     * Retrieve a {@link ReplicationMetaEntity} using primary key
     *
     * @param replicationId primary key of {@link ReplicationMetaEntity}
     * @return entity that has been retrieved
     */
    @Query("SELECT * FROM AppReplicationsMetaEntity WHERE ReplicationId = :replicationId")
    ReplicationMetaEntity findByReplicationId(String replicationId);

    /**
     * Retrieve the replication for a version and form.
     *
     * @param version version for which replication entry needs to be found
     * @param formId form id for which replication entry needs to be found
     * @return replication entity found for the version and form
     */
    @Query("SELECT * FROM AppReplicationsMetaEntity WHERE Version = :version AND FormId = :formId")
    ReplicationMetaEntity findByVersionAndForm(String version, String formId);

    /**
     * Retrieve replications for a environment and version.
     *
     * @param appId           app_id for which replication entry needs to be found
     * @param environmentId   environment_id for which replication entry needs to be found
     * @param version version for which replication entry needs to be found
     * @return list of replication entities found for the version
     */
    @Query("SELECT * FROM AppReplicationsMetaEntity WHERE AppId = :appId AND EnvironmentId = :environmentId AND Version = :version")
    List<ReplicationMetaEntity> findByAppEnvironmentVersion(String appId, String environmentId, String version);

    /**
     * Retrieve replications for a replication state.
     *
     * @param state replication state of entity
     * @return list of replication entities found
     */
    @Query("SELECT * FROM AppReplicationsMetaEntity WHERE ReplicationState = :state")
    List<ReplicationMetaEntity> findByReplicationState(int state);

    /**
     * Delete replications for an app and environment.
     *
     * @param appId  app_id for which replication entry needs to be deleted
     * @param envId  environment_id for which replication entry needs to be deleted
     */
    @Query("DELETE FROM AppReplicationsMetaEntity WHERE AppId = :appId AND EnvironmentId = :envId")
    void deleteByAppAndEnvironment(String appId, String envId);

    /**
     * Update replication meta entity of a replication id
     * @param pushBatchIdInProgress replication meta entity's PushBatchId that needs to be updated
     * @param replicationId replication meta entity's id that needs to be updated
     */
    @Query("UPDATE AppReplicationsMetaEntity SET PushBatchInProgress = :pushBatchIdInProgress WHERE ReplicationId = :replicationId")
    void updatePushBatchInProgress(String pushBatchIdInProgress, String replicationId);

    /**
     * Retrieve replications for a version that either have the given restart status or are in the given
     * replication state.
     *
     * @param version version for which replication entry needs to be found
     * @param restartRequestStatus replication entity's restart status
     * @param appReplicationState replication entity's state
     * @return list of replication entities found for the version
     */
    @Query("SELECT * FROM AppReplicationsMetaEntity WHERE Version = :version AND (RestartRequested = :restartRequestStatus OR ReplicationState = :appReplicationState)")
    List<ReplicationMetaEntity> findByVersionOrState(String version, boolean restartRequestStatus, int appReplicationState);

    /**
     * Delete replications for the version
     *
     * @param appVersion version for which replication entries need to be deleted
     */
    @Query("DELETE FROM AppReplicationsMetaEntity WHERE Version = :appVersion")
    void deleteByVersion(String appVersion);

}
