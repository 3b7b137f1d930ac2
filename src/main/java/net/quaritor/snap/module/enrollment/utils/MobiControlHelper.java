/*
 * Fetches device detail values and a username from the MC agent. getDeviceDetails first requires a
 * verified agent signature, then asks MobiControlResolver for a cursor and passes DEVICE_INFO and
 * CUSTOM_ATTRIBUTE cursors to a parser that matches one key. The result reaches the callback as
 * onSuccess with a value or as onError; in WITH_ERROR_CODE mode the error carries a localized
 * reason, and otherwise it is empty. getUsername tries three config sources in order and
 * Base64-decodes the query of the URI it finds. Agent lookup, content URI prefixes, file paths and
 * permission checks all come from the shared resolver.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import callbacks.DeviceDetailsCallback;
import app.types.ErrorCodeMode;
import app.types.InfoCategory;
import net.quaritor.snap.R;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.ConfigReader;
import net.quaritor.snap.utils.Logger;

/**
 * Contains methods to fetch data from the mobicontrol agent on the device
 *
 */
public class MobiControlHelper {
    /**
     * Key whose config value is parsed as a URI; getUsername decodes that URI's encoded query into
     * the username.
     */
    private static final String CONFIG_TOKEN_KEY = "snapconfigtoken";
    /**
     * Directory under the agent's data path where the config file is looked for when the reader's
     * relative path fails.
     */
    private static final String APP_SHARED_DIR = "app_shared";
    /**
     * Appended to the resolver's prefix to form the provider authority; for example, the ELM
     * prefix plus this gives an authority ending in ".elm.fileContent".
     */
    private static final String FILE_CONTENT_AUTHORITY = "fileContent";

    //Device detail categories known to the MC content provider
    private static final List<String> DEVICE_DETAIL_KEYS = Arrays.asList(
            "device_info",
            "support_information",
            "enrollment_status",
            "antivirus_info",
            "custom_attribute_info",
            "memory_info",
            "telephony_info",
            "network_info",
            "network_stats",
            "package_size",
            "hardware_info",
            "usage_history",
            "process_stats");

    private final GlobalSettingsManager globalSettingsManager;
    private final Context context;
    private final ContentResolver contentResolver;
    /**
     * Supplies the agent package lookup, content URIs, cursors and the permission and admin checks
     * used to explain failures.
     */
    private final MobiControlResolver mobiControlResolver;

    @Inject
    public MobiControlHelper(GlobalSettingsManager globalSettingsManager, Context context, MobiControlResolver mobiControlResolver) {
        this.globalSettingsManager = globalSettingsManager;
        this.context = context;
        // Taken once here and used for every openFileDescriptor call in readConfigFromUri.
        this.contentResolver = context.getContentResolver();
        this.mobiControlResolver = mobiControlResolver;
    }

    /**
     * Scans the cursor for the first row whose device_info_key equals key, then closes the cursor.
     * A missing key gives an invalid-attribute error in WITH_ERROR_CODE mode and onSuccess("")
     * otherwise. A matched NULL value is handled the same way. If an exception is thrown while
     * reading rows, it is logged and whatever value was set so far goes to onSuccess.
     */
    private void parseDeviceDetail(String key, Cursor deviceDetailCursor, DeviceDetailsCallback mcDeviceDetailsCallback, ErrorCodeMode mcDeviceDetailsResponseType) {
        // Starts as "" so that a key that is not found, outside error-code mode, yields an empty
        // success value rather than null.
        String deviceDetailValue = "";
        try {
            boolean isValidKey = false;
            while (deviceDetailCursor.moveToNext()) {
                if (key.equals(deviceDetailCursor.getString(deviceDetailCursor.getColumnIndex("device_info_key")))) {
                    deviceDetailValue = deviceDetailCursor.getString(deviceDetailCursor.getColumnIndex("device_info_value"));
                    isValidKey = true;
                    // Only the first matching row counts, so later rows with the same key are
                    // ignored.
                    break;
                }
            }
            if (!deviceDetailCursor.isClosed()) {
                deviceDetailCursor.close();
            }
            // Only the not-found case returns early here; a found key falls through to the null
            // check below.
            if (!isValidKey && mcDeviceDetailsCallback != null && ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
                mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_invalid_attribute, key));
                return;
            }
        } catch (Exception e) {
            Logger.logException("[MobiControlHelper][parseDeviceHardwareInformation] exception while fetching device hardware info from MC agent", e);
        }
        if (mcDeviceDetailsCallback != null) {
            // Cursor.getString returns null for a NULL column, so a key can be found yet carry no
            // value.
            if (deviceDetailValue == null) {
                Logger.logWithName("[MobiControlHelper][parseDeviceHardwareInformation] deviceDetailValue is null", "DEBUG");
                if (ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
                    mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_invalid_attribute, key));
                    return;
                }
                deviceDetailValue = "";
            }
            mcDeviceDetailsCallback.onSuccess(deviceDetailValue);
        }
    }

    /**
     * Reads configs from the MC agent via its fileContent provider
     *
     * @param configReader configReader
     * @return true or false based on whether the config could be read
     */
    private boolean readConfigFromFileContentProvider(ConfigReader configReader) {
        if (mobiControlResolver.findMcAgentPackageName("") != null) {
            // With ELM support requested, the prefix is chosen in the order ELM, then androidwork,
            // then plain.
            String fileContentPrefix = mobiControlResolver.getMcContentUriPrefix(true) + FILE_CONTENT_AUTHORITY;
            boolean isUsernameValid = readConfigFromUri(configReader, fileContentPrefix + configReader.getRelativePath());
            if (!isUsernameValid) {
                String mcFilePath = mobiControlResolver.getMcFilesPath() + File.separator + APP_SHARED_DIR + File.separator + configReader.getFileName();
                isUsernameValid = readConfigFromUri(configReader, fileContentPrefix + mcFilePath);
            }
            return isUsernameValid;
        } else {
            Logger.logInfo("[MobiControlHelper][readConfigUsingMcFileContentProvider] MC agent not found");
        }
        return false;
    }

    /**
     * Opens the URI read-only through the content resolver and lets configReader parse the stream,
     * returning its result. Any failure, such as a missing file, a denied provider or a parse
     * error, is logged with the path and gives false.
     */
    private boolean readConfigFromUri(ConfigReader configReader, String filePath) {
        try {
            Uri fileUri = Uri.parse(filePath);
            // try-with-resources closes the stream and then the descriptor, even when loadFrom
            // throws.
            try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(fileUri, "r");
                 FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                return configReader.loadFrom(inputStream);
            }
        } catch (Exception exception) {
            Logger.logException("[MobiControlHelper][readConfigUsingMcFileContentProvider] filePath " + filePath, exception);
        }
        return false;
    }

    public void getDeviceDetails(InfoCategory mcContentProviderCategory, String deviceDetailCategory, String deviceDetailKey, ErrorCodeMode mcDeviceDetailsResponseType, DeviceDetailsCallback mcDeviceDetailsCallback) {
        // The signature is checked first, so no provider query reaches an unverified agent; with a
        // null callback the method just returns.
        if (!mobiControlResolver.isMcAgentSignatureValid()) {
            if (mcDeviceDetailsCallback == null) {
                return;
            }
            if (ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
                mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_mobicontrol_is_not_installed));
                return;
            }
            // Outside error-code mode every failure is reported as an empty error string.
            mcDeviceDetailsCallback.onError("");
            return;
        }
        Cursor cursor;
        try {
            // The resolver tries the plain, ELM and AFW providers; an exception from it is
            // reported as "not enrolled".
            cursor = mobiControlResolver.queryCursor(mcContentProviderCategory, deviceDetailCategory);
        } catch (Exception e) {
            Logger.logException("[MobiControlHelper][getDetailsFromMC] exception while fetching device details from MC agent", e);
            if (mcDeviceDetailsCallback != null) {
                if (ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
                    mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_mobicontrol_not_enrolled));
                    return;
                }
                mcDeviceDetailsCallback.onError("");
            }
            return;
        }
        // The parser closes the cursor it is given. For any category other than DEVICE_INFO or
        // CUSTOM_ATTRIBUTE, the method returns without calling the callback.
        if (cursor != null) {
            if (InfoCategory.DEVICE_INFO == mcContentProviderCategory) {
                parseDeviceDetail(deviceDetailKey, cursor, mcDeviceDetailsCallback, mcDeviceDetailsResponseType);
                return;
            } else if (InfoCategory.CUSTOM_ATTRIBUTE == mcContentProviderCategory) {
                parseCustomAttribute(deviceDetailKey, cursor, mcDeviceDetailsCallback, mcDeviceDetailsResponseType);
                return;
            } else {
                return;
            }
        }
        Logger.logCdr("[MobiControlHelper][getDetailsFromMC] mc device details cursor is null");
        // In error-code mode, a DEVICE_INFO category outside DEVICE_DETAIL_KEYS, e.g.
        // "battery_info", is reported as an invalid attribute before any permission check.
        if (mcDeviceDetailsCallback != null && ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType) && InfoCategory.DEVICE_INFO == mcContentProviderCategory && !DEVICE_DETAIL_KEYS.contains(deviceDetailCategory)) {
            mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_invalid_attribute, deviceDetailCategory));
            return;
        }
        boolean isDeviceAdmin = mobiControlResolver.isMcAgentDeviceAdmin();
        boolean isHasDeviceInfoPermission = mobiControlResolver.hasDeviceInfoPermission();
        if (mcDeviceDetailsCallback == null) {
            return;
        }
        // Reason chosen: permission and admin give "not whitelisted"; permission without admin
        // gives "not enrolled"; no permission gives "not installed".
        if (ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
            if (isHasDeviceInfoPermission) {
                if (isDeviceAdmin) {
                    mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_snap_is_not_whitelisted));
                    return;
                } else {
                    mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_mobicontrol_not_enrolled));
                    return;
                }
            }
            mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_mobicontrol_is_not_installed));
            return;
        }
        mcDeviceDetailsCallback.onError("");
    }

    /**
     * Uses the first available source: a local config holding both file and URI settings, then the
     * agent's file-content provider, then the URI in global settings. Returns null when no source
     * exists, when the decoded text is empty, or on any exception, such as a URI with no query.
     */
    public String getUsername() {
        ConfigReader configReader = new ConfigReader();
        String decodeStr;
        try {
            Uri configUri = null;
            if (configReader.hasFileConfig() && configReader.hasUriConfig()) {
                configUri = Uri.parse(configReader.getValue(CONFIG_TOKEN_KEY));
            } else if (readConfigFromFileContentProvider(configReader)) {
                configUri = Uri.parse(configReader.getValue(CONFIG_TOKEN_KEY));
            } else if (globalSettingsManager.getUsernameUri() != null) {
                configUri = globalSettingsManager.getUsernameUri();
            }
            decodeStr = "";
            if (configUri != null) {
                // The decoded bytes become a String using the platform default charset.
                decodeStr = new String(Base64.decode(configUri.getEncodedQuery().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
            }
            if (!decodeStr.isEmpty()) {
                return decodeStr;
            }
        } catch (Exception e) {
            Logger.logException("[MobiControlHelper][getUsername]", e);
        }
        return null;
    }

    /**
     * Same logic as parseDeviceDetail, applied to custom_attribute_key and custom_attribute_value
     * columns. It is public, takes ownership of the cursor and closes it after scanning.
     */
    public void parseCustomAttribute(String key, Cursor customAttributeCursor, DeviceDetailsCallback mcDeviceDetailsCallback, ErrorCodeMode mcDeviceDetailsResponseType) {
        String customAttributeValue = "";
        try {
            boolean isValidKey = false;
            while (customAttributeCursor.moveToNext()) {
                if (key.equals(customAttributeCursor.getString(customAttributeCursor.getColumnIndex("custom_attribute_key")))) {
                    customAttributeValue = customAttributeCursor.getString(customAttributeCursor.getColumnIndex("custom_attribute_value"));
                    isValidKey = true;
                    break;
                }
            }
            if (!customAttributeCursor.isClosed()) {
                customAttributeCursor.close();
            }
            if (!isValidKey && mcDeviceDetailsCallback != null && ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
                mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_invalid_attribute, key));
                return;
            }
        } catch (Exception e) {
            Logger.logException("[MobiControlHelper][parseCustomAttributes] exception while parsing custom attribute", e);
        }
        if (mcDeviceDetailsCallback != null) {
            if (customAttributeValue == null) {
                Logger.logWithName("[MobiControlHelper][parseCustomAttributes] customAttributeValue is null", "DEBUG");
                if (ErrorCodeMode.WITH_ERROR_CODE.equals(mcDeviceDetailsResponseType)) {
                    mcDeviceDetailsCallback.onError(context.getString(R.string.mc_device_details_invalid_attribute, key));
                    return;
                }
                customAttributeValue = "";
            }
            mcDeviceDetailsCallback.onSuccess(customAttributeValue);
        }
    }
}
