/*
 * Reads, writes and deletes local storage documents by exact doc id, by doc id prefix or by doc
 * type. It backs each DeviceDao method with a Room query and adds batch and prefix operations that
 * callers reach only through this type.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.database.entity.DeviceLocalStorageEntity;

/**
 * Room DAO for the DeviceLocalStorageEntity documents of a tenant database.
 */
@Dao
public interface DeviceLocalStorageDaoV1 extends DeviceDao {

    /**
     * With REPLACE, a row whose key clashes is removed and this one is written in its place.
     */
    @Insert(onConflict = REPLACE)
    void insert(DeviceLocalStorageEntity entity);

    @Insert(onConflict = REPLACE)
    void insertAll(List<DeviceLocalStorageEntity> entities);

    @Override
    @Insert(onConflict = REPLACE)
    void upsert(DeviceLocalStorageEntity entity);

    /**
     * Changes only a row whose primary key matches; when no row matches, nothing is written.
     */
    @Override
    @Update
    void update(DeviceLocalStorageEntity entity);

    @Override
    @Query("SELECT * FROM DeviceLocalStorageEntity WHERE DocId = :docId")
    DeviceLocalStorageEntity getByDocId(String docId);

    @Override
    @Query("SELECT * FROM DeviceLocalStorageEntity WHERE DocType = :docType")
    List<DeviceLocalStorageEntity> getByDocType(String docType);

    @Query("SELECT * FROM DeviceLocalStorageEntity WHERE DocType IN (:docTypes)")
    List<DeviceLocalStorageEntity> getByDocTypes(List<String> docTypes);

    /**
     * instr(...) = 1 keeps ids that start with the prefix and takes % and _ literally: "cart:"
     * matches "cart:7" but not "old-cart:7".
     */
    @Query("SELECT * FROM DeviceLocalStorageEntity WHERE instr(DocId, :docIdPrefix) = 1")
    List<DeviceLocalStorageEntity> getByDocIdPrefix(String docIdPrefix);

    @Override
    @Query("DELETE FROM DeviceLocalStorageEntity WHERE DocId = :docId")
    void deleteByDocId(String docId);

    @Query("DELETE FROM DeviceLocalStorageEntity WHERE DocType IN (:docTypes)")
    void deleteByDocTypes(List<String> docTypes);

    @Query("DELETE FROM DeviceLocalStorageEntity WHERE instr(DocId, :docIdPrefix) = 1")
    void deleteByDocIdPrefix(String docIdPrefix);
}
