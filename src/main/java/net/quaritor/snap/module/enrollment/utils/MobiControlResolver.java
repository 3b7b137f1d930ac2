/*
 * Finds the installed MC agent package and builds the content URIs, file paths and checks that
 * MobiControlHelper relies on. findMcAgentPackageName is the shared lookup behind the URI prefix,
 * the files path, the signature check and the device-admin check. Each call lists the installed
 * applications again. queryCursor tries the plain, ELM and AFW providers in that order and returns
 * the first non-null cursor. The permission and admin checks let the helper turn a null cursor
 * into a specific error.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import app.types.InfoCategory;
import net.quaritor.snap.utils.Logger;

/**
 * MCContentProviderResolver which provides methods for find the mc package and built the uri
 *
 */
public class MobiControlResolver {
    /**
     * The device-info URIs get the category and "/" appended in queryCursor; the custom-attribute
     * URIs are queried as they are.
     */
    public static final String MC_DEVICE_INFO_URI = "content://net.quaritor.mobicontrol.deviceInfo/";
    public static final String ELM_DEVICE_INFO_URI = "content://net.quaritor.mobicontrol.elm.deviceInfo/";
    public static final String AFW_DEVICE_INFO_URI = "content://net.quaritor.mobicontrol.afw.deviceInfo/";
    public static final String MC_CUSTOM_ATTRIBUTE_URI = "content://net.quaritor.mobicontrol.deviceInfo/custom_attribute_info/";
    public static final String ELM_CUSTOM_ATTRIBUTE_URI = "content://net.quaritor.mobicontrol.elm.deviceInfo/custom_attribute_info/";
    public static final String AFW_CUSTOM_ATTRIBUTE_URI = "content://net.quaritor.mobicontrol.afw.deviceInfo/custom_attribute_info/";

    //Package names that are not treated as the MC agent in the device admin check
    private static final List<String> EXCLUDED_PACKAGE_PREFIXES = Arrays.asList(
            "net.quaritor.mobicontrol.androidplus",
            "net.quaritor.mobicontrol.enterprise",
            "net.quaritor.mobicontrol.programmer",
            ".installer",
            ".test"
    );

    private final Context context;
    private final ApplicationSignatureDetector signatureDetector;
    private final ContentResolver contentResolver;

    @Inject
    MobiControlResolver(Context context, ApplicationSignatureDetector applicationSignatureDetector) {
        this.context = context;
        this.signatureDetector = applicationSignatureDetector;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Drops "/files" from the files directory, e.g. /data/user/0/<own package>/files becomes
     * /data/user/0/<own package>.
     */
    private String getAppDataDirPath() {
        return context.getApplicationContext().getFilesDir().getAbsolutePath().replace("/files", "");
    }

    /**
     * Returns null when all three providers return null. Exceptions are logged and rethrown so the
     * helper can report "not enrolled".
     */
    protected Cursor queryCursor(InfoCategory mcContentProviderCategory, String category) {
        Cursor deviceDetailCursor;
        Uri baseUri;
        try {
            // For DEVICE_INFO with category "memory_info", the URI is MC_DEVICE_INFO_URI +
            // "memory_info/".
            baseUri = Uri.parse(InfoCategory.DEVICE_INFO == mcContentProviderCategory ? MC_DEVICE_INFO_URI + category + "/" : InfoCategory.CUSTOM_ATTRIBUTE == mcContentProviderCategory ? MC_CUSTOM_ATTRIBUTE_URI : "");
            deviceDetailCursor = contentResolver.query(baseUri, null, null, null, null);
            if (deviceDetailCursor == null) {
                baseUri = Uri.parse(InfoCategory.DEVICE_INFO == mcContentProviderCategory ? ELM_DEVICE_INFO_URI + category + "/" : InfoCategory.CUSTOM_ATTRIBUTE == mcContentProviderCategory ? ELM_CUSTOM_ATTRIBUTE_URI : "");
                deviceDetailCursor = contentResolver.query(baseUri, null, null, null, null);
                if (deviceDetailCursor == null) {
                    baseUri = Uri.parse(InfoCategory.DEVICE_INFO == mcContentProviderCategory ? AFW_DEVICE_INFO_URI + category + "/" : InfoCategory.CUSTOM_ATTRIBUTE == mcContentProviderCategory ? AFW_CUSTOM_ATTRIBUTE_URI : "");
                    deviceDetailCursor = contentResolver.query(baseUri, null, null, null, null);
                }
            }
        } catch (Exception e) {
            Logger.logException("[MobiControlResolver][getCursor] exception while fetching cursor to get details from MC", e);
            throw e;
        }
        return deviceDetailCursor;
    }

    /**
     * With the flag set, an ELM package beats an androidwork package, which beats the plain
     * prefix. Without the flag, only the plain prefix can be returned, even for an ELM-only
     * install, because "" also matches those packages. Returns "" when no agent is found.
     */
    public String getMcContentUriPrefix(boolean isElmSupportNeeded) {
        if (isElmSupportNeeded && findMcAgentPackageName(".elm") != null) {
            return "content://net.quaritor.mobicontrol.elm.";
        } else if (isElmSupportNeeded && findMcAgentPackageName(".androidwork") != null) {
            return "content://net.quaritor.mobicontrol.afw.";
        } else if (findMcAgentPackageName("") != null) {
            return "content://net.quaritor.mobicontrol.";
        }
        return "";
    }

    /**
     * Matches by prefix, so "" also matches the .elm and .androidwork packages. A package is
     * skipped if its name contains any excluded string anywhere, e.g.
     * net.quaritor.mobicontrol.elm.test. The first match in PackageManager order wins. If listing the
     * packages fails, the list stays empty and the result is null.
     */
    public String findMcAgentPackageName(String suffix) {
        String mcPackageName = "net.quaritor.mobicontrol" + suffix;
        String[] excludedPrefixes = {"net.quaritor.mobicontrol.androidplus", "net.quaritor.mobicontrol.enterprise", "net.quaritor.mobicontrol.programmer", ".installer", ".test"};
        List<ApplicationInfo> nextInfoList = new ArrayList<>();
        try {
            // Flags 0 request the default application info for every installed package visible to
            // this app.
            nextInfoList = context.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            Logger.logException("[MobiControlResolver][getMcAgentInstalledPackageName] Exception occurred while getting installed applications ", e);
        }
        for (ApplicationInfo nextApplicationInfo : nextInfoList) {
            if (nextApplicationInfo.packageName.startsWith(mcPackageName)) {
                Logger.logDebug("[MobiControlResolver][getMcAgentInstalledPackageName] MC package name " + nextApplicationInfo.packageName);
                boolean isAllowed = true;
                for (int index = 0; index < excludedPrefixes.length; index++) {
                    if (nextApplicationInfo.packageName.contains(excludedPrefixes[index])) {
                        isAllowed = false;
                        break;
                    }
                }
                if (isAllowed) {
                    return nextApplicationInfo.packageName;
                }
            }
        }
        return null;
    }

    /**
     * Swaps this app's package name for the agent's in the data path. For example,
     * /data/user/0/<own package> becomes /data/user/0/net.quaritor.mobicontrol. It returns "" when no
     * agent is found.
     */
    public String getMcFilesPath() {
        String appDataPath = getAppDataDirPath();
        String mcAgentPackageName = findMcAgentPackageName("");
        // String.replace substitutes every occurrence of this app's package name in the path.
        return mcAgentPackageName != null ? appDataPath.replace(context.getPackageName(), mcAgentPackageName) : "";
    }

    /**
     * checkCallingOrSelfPermission checks this app's own grant, or the calling process's grant
     * while an IPC call is being handled.
     */
    protected boolean hasDeviceInfoPermission() {
        // Holding any one of the three permissions is enough.
        int deviceInfoPermission = context.checkCallingOrSelfPermission("net.quaritor.mobicontrol.permission.DEVICE_INFO");
        int deviceInfoElmPermission = context.checkCallingOrSelfPermission("net.quaritor.mobicontrol.permission.DEVICE_INFO_ELM");
        int deviceInfoAfwPermission = context.checkCallingOrSelfPermission("net.quaritor.mobicontrol.permission.DEVICE_INFO_AFW");
        return deviceInfoPermission == PackageManager.PERMISSION_GRANTED || deviceInfoElmPermission == PackageManager.PERMISSION_GRANTED || deviceInfoAfwPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Verify if MobiControl has the right signature
     *
     * @return validity of signature
     */
    public boolean isMcAgentSignatureValid() {
        // Starts false, so a missing package, a failed check or an exception all report an invalid
        // signature.
        boolean isMCAgentSignatureValid = false;
        try {
            final String mcPackageName = findMcAgentPackageName("");
            if (mcPackageName != null && !mcPackageName.isEmpty()) {
                boolean isSotiPackageSigned = signatureDetector.isAcmeReleaseSignature(mcPackageName, context.getPackageManager());
                // Either signature check passing is enough to accept the agent.
                if (isSotiPackageSigned || signatureDetector.matchesSystemSignature(mcPackageName, context)) {
                    isMCAgentSignatureValid = true;
                } else {
                    Logger.logError("[MobiControlResolver][isMCAgentHaveProperSignature] Unable to verify MC agent, Snap agent is release signed but MC agent is not. Please re-install valid MC agent");
                }
            } else {
                Logger.logError("[MobiControlResolver][isMCAgentHaveProperSignature] Unable to verify MC agent, packageName is null or empty");
            }
        } catch (Exception e) {
            Logger.logException("[MobiControlResolver][isMCAgentHaveProperSignature] Exception occurred", e);
        }
        return isMCAgentSignatureValid;
    }

    /**
     * Walks the active admins in order and returns true on a case-insensitive match with the agent
     * package. It returns false as soon as an excluded package appears, even if the agent comes
     * later. No agent or no active admins also gives false.
     */
    public boolean isMcAgentDeviceAdmin() {
        String mobiControlPackageName = findMcAgentPackageName("");
        if (mobiControlPackageName == null || mobiControlPackageName.isEmpty()) {
            return false;
        }
        final List<ComponentName> activeAdmins = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).getActiveAdmins();
        if (activeAdmins == null) {
            return false;
        }
        for (ComponentName admin : activeAdmins) {
            final String packageName = admin.getPackageName();
            if (EXCLUDED_PACKAGE_PREFIXES.contains(packageName)) {
                return false;
            }
            if (packageName.equalsIgnoreCase(mobiControlPackageName)) {
                return true;
            }
        }
        return false;
    }
}
