/*
 * Both columns form the key, so a device holds at most one row per step name, and writing the same
 * pair again conflicts.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Records that one step of the upgrade to the 4.0.0 database ran for a device.
 */
@Entity(tableName = "UpgradeDBTo400Entity", primaryKeys = {"DeviceId", "UpgradeStepName"})
public class UpgradeDBTo400Entity {

    @NonNull
    @ColumnInfo(name = "DeviceId")
    private final String deviceId;
    @NonNull
    @ColumnInfo(name = "UpgradeStepName")
    private final String upgradeStepName;

    // Both arguments are parts of the key and must not be null.
    public UpgradeDBTo400Entity(@NonNull String deviceId, @NonNull String upgradeStepName) {
        this.deviceId = deviceId;
        this.upgradeStepName = upgradeStepName;
    }

    public String getDeviceId() { return deviceId; }

    public String getUpgradeStepName() { return upgradeStepName; }
}
