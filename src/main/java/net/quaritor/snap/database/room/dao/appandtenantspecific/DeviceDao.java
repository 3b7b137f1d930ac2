package net.quaritor.snap.database.room.dao.appandtenantspecific;

import java.util.List;

import app.database.entity.DeviceLocalStorageEntity;

/**
 * Type under which TenantDaoProvider hands out the device local storage DAO: documents kept as
 * JSON under a document id and a document type.
 */
public interface DeviceDao {

    DeviceLocalStorageEntity getByDocId(String docId);

    List<DeviceLocalStorageEntity> getByDocType(String docType);

    void upsert(DeviceLocalStorageEntity entity);

    void update(DeviceLocalStorageEntity entity);

    void deleteByDocId(String docId);
}
