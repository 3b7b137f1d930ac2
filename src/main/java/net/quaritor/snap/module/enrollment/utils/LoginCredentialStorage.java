/*
 * Encrypts a device's login username, password and device name with the key from
 * CryptoUtils.getKey, then saves them through the device registration manager. An existing PIN is
 * decrypted before the credentials are written and is written back encrypted after them. The same
 * call also resets the store-account and analytics opt-out flags to false. Support addresses are
 * stored separately, encrypted with the same key or kept as null.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.Logger;
import registration.DeviceRegistrationManager;

public class LoginCredentialStorage {

    private final GlobalSettingsManager globalSettings;
    private final DeviceRegistrationManager deviceRegistrationManager;
    private final Context appContext;

    @Inject
    public LoginCredentialStorage(final GlobalSettingsManager globalSettingsManager,
                                  final DeviceRegistrationManager deviceRegistrationManager,
                                  final Context context) {
      this.globalSettings = globalSettingsManager;
      this.deviceRegistrationManager = deviceRegistrationManager;
      this.appContext = context;
    }

    public void storeCredentials(String deviceId, String username, String password, String deviceName) {
        String encryptedExistingPin = globalSettings.getEncryptedPin(deviceId);
        // Stays null when no encrypted PIN is stored for the device, and in that case no PIN is
        // written at the end.
        String existingPinDecrypted = null;

        if (encryptedExistingPin != null) {
            Logger.warn("Encrypted Pin: " + encryptedExistingPin);
            byte[] key = CryptoUtils.getKey(appContext);
            existingPinDecrypted = CryptoUtils.decrypt(key, encryptedExistingPin);
            Logger.warn("Decrypted Pin: ***");
        }

        String encryptedUsername = username;
        String encryptedPassword = password;
        String encryptedDeviceName = deviceName;

        Logger.debug("[LoginCredentialStorageHelper][processCredentialStorage] original username:" + encryptedUsername);

        byte[] key = CryptoUtils.getKey(appContext);
        encryptedUsername = CryptoUtils.encrypt(key, encryptedUsername);
        encryptedPassword = CryptoUtils.encrypt(key, encryptedPassword);
        // A null device name is replaced by an empty string before encryption, so the saved device
        // name is always an encrypted value.
        encryptedDeviceName = deviceName == null ? "" : deviceName;
        encryptedDeviceName = CryptoUtils.encrypt(key, encryptedDeviceName);

        deviceRegistrationManager.savePassword(encryptedPassword, deviceId);

        // Both flags are reset to false for the given device on every credential save.
        deviceRegistrationManager.setPlayStoreAccount(false, deviceId);
        deviceRegistrationManager.setAnalyticsOptOut(false, deviceId);

        // Also clears the opt-out flag under the literal key "EMPTY_DEVICE_ID", whatever deviceId
        // is.
        deviceRegistrationManager.setAnalyticsOptOut(false, "EMPTY_DEVICE_ID");

        Logger.debug("[LoginCredentialStorageHelper][processCredentialStorage] encrypted username:" + encryptedUsername);
        deviceRegistrationManager.saveUsername(encryptedUsername, deviceId);
        deviceRegistrationManager.saveDeviceName(encryptedDeviceName, deviceId);

        // The PIN is rewritten only if one existed before this call, and it is encrypted with the
        // same key as the credentials.
        if (existingPinDecrypted != null) {
            globalSettings.setEncryptedPin(CryptoUtils.encrypt(key, existingPinDecrypted), deviceId);
        }
    }

    /** The tenant's support address (null: none), encrypted as the forgot-PIN dialogs decrypt it. */
    public void storeSupportEmail(String deviceId, String supportEmail) {
        // A null address is passed through unencrypted, so saveSupportEmail then receives null.
        deviceRegistrationManager.saveSupportEmail(supportEmail == null ? null
                : CryptoUtils.encrypt(CryptoUtils.getKey(appContext), supportEmail), deviceId);
    }
}
