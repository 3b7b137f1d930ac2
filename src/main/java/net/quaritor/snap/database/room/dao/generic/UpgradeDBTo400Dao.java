/*
 * Declares Room access to UpgradeDBTo400Entity rows. insert replaces a row that conflicts on a
 * key, and the two queries return every row for a device, one of them narrowed to a single upgrade
 * step name.
 */
package net.quaritor.snap.database.room.dao.generic;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import entity.UpgradeDBTo400Entity;

import java.util.List;

@Dao
public interface UpgradeDBTo400Dao {

    @Insert(onConflict = REPLACE)
    void insert(UpgradeDBTo400Entity upgradeDBTo400Entity);

    @Query("SELECT * FROM UpgradeDBTo400Entity WHERE DeviceId = :deviceId AND UpgradeStepName = :upgradeStepName")
    List<UpgradeDBTo400Entity> findByDeviceAndStepName(String deviceId, String upgradeStepName);

    @Query("SELECT * FROM UpgradeDBTo400Entity WHERE DeviceId = :deviceId")
    List<UpgradeDBTo400Entity> findByDeviceId(String deviceId);

}
