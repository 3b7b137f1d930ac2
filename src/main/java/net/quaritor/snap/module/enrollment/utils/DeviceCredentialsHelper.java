/*
 * Looks up a device's stored registration key or stored key through the registration manager and
 * decrypts it with the app encryption key obtained from the context. Both methods return null when
 * nothing is stored and otherwise hand the stored string to CryptoUtils.decrypt.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.content.Context;

import com.google.inject.Inject;

import registration.DeviceRegistrationManager;
import net.quaritor.snap.utils.CryptoUtils;

public class DeviceCredentialsHelper {

    private final MobiControlHelper mobiControlHelper;
    private final DeviceRegistrationManager deviceRegistrationManager;
    private final Context context;

    @Inject
    public DeviceCredentialsHelper(MobiControlHelper mobiControlHelper, DeviceRegistrationManager deviceRegistrationManager, Context context) {
        this.mobiControlHelper = mobiControlHelper;
        this.deviceRegistrationManager = deviceRegistrationManager;
        this.context = context;
    }

    /**
     * Returns null before any decryption when the manager has no registration key for this device;
     * the encryption key is fetched fresh on every call.
     */
    public String getDecryptedRegistrationKey(String deviceId) {
        String authKey = deviceRegistrationManager.getRegistrationKey(deviceId);
        if (authKey == null) return null;
        return CryptoUtils.decrypt(CryptoUtils.getEncryptionKey(context), authKey);
    }

    /**
     * Same flow as getDecryptedRegistrationKey, but reads the manager's stored key; null input
     * short-circuits to null.
     */
    public String getDecryptedStoredKey(String deviceId) {
        String encodedString = deviceRegistrationManager.getStoredKey(deviceId);
        if (encodedString != null) {
            return CryptoUtils.decrypt(CryptoUtils.getEncryptionKey(context), encodedString);
        }
        else return null;
    }

}
