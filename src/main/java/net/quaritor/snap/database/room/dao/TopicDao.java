/*
 * Declares the topic table operations as Room-annotated methods, and TopicDaoImpl implements each
 * one: whole-row upserts, a single-column update, deletes by TopicId, by tenant or by the
 * TenantId/AppId/EnvId triple, and lookups by those same keys.
 */
package net.quaritor.snap.database.room.dao;

import androidx.room.Delete;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.XSightTopicsEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Room access to the XSightTopicsEntity table. */
@Dao
public interface TopicDao {

    /**
     * With REPLACE, a conflicting row is removed and the new one is written, so re-inserting a
     * topic overwrites it whole instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@Nullable List<XSightTopicsEntity> xSightTopicsEntityList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@Nullable XSightTopicsEntity xSightTopicsEntity);

    /**
     * Changes only TopicValue, and no error is raised when no row has this TopicId.
     */
    @Query("UPDATE XSightTopicsEntity SET TopicValue = :topicData WHERE TopicId = :topicId")
    void updateTopicValue(@Nullable String topicId, @Nullable String topicData);

    @Query("DELETE FROM XSightTopicsEntity WHERE TenantId  = :tenantId AND AppId = :appId AND EnvId = :envId")
    void deleteByTenantAppEnv(int tenantId, int appId, int envId);

    @Query("DELETE FROM XSightTopicsEntity WHERE TenantId = :tenantId")
    void deleteByTenant(int tenantId);

    @Query("DELETE FROM XSightTopicsEntity WHERE TopicId = :topicId")
    void deleteByTopicId(@Nullable String topicId);

    /**
     * Returns an empty list, not null, when no row matches.
     */
    @Query("SELECT * FROM XSightTopicsEntity WHERE TenantId  = :tenantId AND AppId = :appId AND EnvId = :envId")
    @Nullable List<XSightTopicsEntity> findByTenantAppEnv(int tenantId, int appId, int envId);

    /**
     * Returns null when no row has this TopicId.
     */
    @Query("SELECT * FROM XSightTopicsEntity WHERE TopicId = :topicId")
    @Nullable XSightTopicsEntity findByTopicId(@Nullable String topicId);

    @Query("SELECT TopicValue FROM XSightTopicsEntity WHERE TopicId = :topicId")
    @Nullable String findValueByTopicId(@Nullable String topicId);

    /**
     * Matches rows on each entity's TopicId alone and ignores its other fields.
     */
    @Delete
    void deleteAll(@Nullable List<XSightTopicsEntity> xSightTopicsEntityList);
}
