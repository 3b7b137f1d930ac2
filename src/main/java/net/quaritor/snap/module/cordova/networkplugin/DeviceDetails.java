/*
 * Holds the device, app and environment IDs that the plugin copies in before an S3 upload.
 */
package net.quaritor.snap.module.cordova.networkplugin;

import annotations.ConstantValue;

import org.jetbrains.annotations.Nullable;

public final class DeviceDetails {
    @ConstantValue
    @Nullable
    public String deviceId;
    @ConstantValue
    public int appId;
    @ConstantValue
    @Nullable
    public String environmentId;
}
