/*
 * Answers enrollment questions and prepares app data for lockdown features. Enrollment checks read
 * the enrolled device ids from DeviceIdStore and test each one against AppSharedPreferences. App
 * listing keeps only launchable installed packages and saves each icon as a PNG file in the native
 * app icon directory. Converters move app details between SnapAppDetails, AppConfigInfo,
 * McLockdownAppDetailEntity and NativeAppMetaData. The AIDL validators check the caller first and
 * enrollment second, and build an AIDLResponse carrying a numeric error. All lateinit fields stay
 * unset until the injector fills them in the init block.
 */
package net.quaritor.snap.module.lockdown.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import com.google.inject.Inject

import net.quaritor.snap.database.McLockdownAppDetailDaoHelper

import preferences.AppSharedPreferences

import java.io.File
import java.io.FileOutputStream

import entity.McLockdownAppDetailEntity

import app.kiosk.LockdownType

import net.quaritor.snap.R
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.model.DeviceIdStore
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.appsyncmanager.appsinfoupdater.AppsInfoUpdater
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.StorageHelper

class MCLockdownUtils {

    @Inject
    private lateinit var storageHelper: StorageHelper

    /**
     * Used only as the source of the enrolled device id set; every enrollment check starts from
     * this set.
     */
    @Inject
    private lateinit var appConfig: DeviceIdStore

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var appConfigDao: AppConfigDao

    @Inject
    private lateinit var appsInfoUpdater: AppsInfoUpdater

    @Inject
    private lateinit var mcConnectCallerHelper: MCConnectCallerHelper

    /**
     * Used only to resolve the error message strings for the AIDL validation responses.
     */
    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var mcLockdownAppDetailDaoHelper: McLockdownAppDetailDaoHelper

    init {
        // Runs on every construction; touching any injected field before this call would throw an
        // uninitialized lateinit exception.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    /**
     * Writes the drawable to "<fileName>.png" in the native icon directory and returns a file Uri.
     * FileOutputStream truncates, so an existing file with the same name is overwritten.
     * createBitmap throws if the intrinsic size is zero or negative, and drawables without a size
     * report -1; the caller's catch absorbs that.
     */
    private fun saveIconAsPng(drawable: Drawable, fileName: String): Uri {
        val bitmap = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            // Drawables that are not BitmapDrawable have no backing bitmap, so they are rendered
            // into a new ARGB_8888 bitmap at their intrinsic size.
            val bmp = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            // draw() paints into the drawable's bounds; with empty bounds nothing would appear on
            // the canvas.
            drawable.setBounds(0, 0, bmp.width, bmp.height)
            drawable.draw(canvas)
            bmp
        }

        val directory = storageHelper.getNativeAppIconDirectory()
        val file = File(directory, "$fileName.png")

        val out = FileOutputStream(file)
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.close()

        return Uri.fromFile(file)
    }

    /**
     * Always returns an entry for the package when no Exception escapes the try. A missing
     * applicationInfo gives the label "Unknown App" and an empty icon string. Any Exception, such
     * as a failed icon write, gives the same defaults instead of dropping the package.
     */
    private fun createAppMetaInfo(
        packageInfo: PackageInfo,
        packageManager: PackageManager
    ): NativeAppMetaData {
        return try {
            val iconDrawable = packageInfo.applicationInfo?.loadIcon(packageManager)
            val appName = packageInfo.applicationInfo
                ?.let { packageManager.getApplicationLabel(it) }
                ?.toString()
                ?: "Unknown App"

            val iconUri = iconDrawable?.let {
                // The icon file is named after the package name, so each refresh overwrites that
                // package's earlier icon.
                saveIconAsPng(it, packageInfo.packageName).toString()
            } ?: ""

            val appMetaInfo = AppMetaInfo(
                label = appName,
                iconUrl = iconUri
            )

            NativeAppMetaData(
                packageName = packageInfo.packageName,
                appMetaInfo = appMetaInfo
            )
        } catch (e: Exception) {
            Logger.logError(
                "[MCLockdownUtils][createAppMetaInfo] "
                        + "Skipping faulty package: ${packageInfo.packageName}, error$e"
            )

            // fallback with safe default
            val appMetaInfo = AppMetaInfo(
                label = "Unknown App",
                iconUrl = ""
            )

            NativeAppMetaData(
                packageName = packageInfo.packageName,
                appMetaInfo = appMetaInfo
            )
        }
    }

    private fun getEnrolledDeviceIds(): Set<String> = appConfig.getEnrolledDevicesList()

    /**
     * True when some enrolled device id is marked enrolled and its stored tenant guid matches
     * ignoring case; for example, a stored "ABC" matches a query of "abc".
     */
    private fun isEnrolledUsingTenantId(tenantId: String): Boolean {
        val deviceIds = getEnrolledDeviceIds()
        if (deviceIds.isEmpty()) {
            Logger.logDebug(
                "[MCLockdownUtils][isMCManagedSnapAgentEnrolledUsingTenantId] Enrolled device list is empty"
            )
            return false
        }

        return deviceIds.any { deviceId ->
            appSharedPreferences.isEnrolled(deviceId) && appSharedPreferences.getTenantGuid(deviceId).equals(tenantId, true)
        }
    }

    /**
     * Copies only the guid, name, environment and version fields; every other AppConfigInfo field
     * keeps its default.
     */
    fun toDbEntity(snapAppDetails: SnapAppDetails): AppConfigInfo {
        return AppConfigInfo().apply {
            appGuid = snapAppDetails.appGuid
            appName = snapAppDetails.appName
            environmentGuid = snapAppDetails.environmentGuid
            appVersion = snapAppDetails.appVersion
        }
    }

    /**
     * Lists installed packages with flags 0 and keeps those with a launch intent, in the order the
     * package manager returns them. The inner catch skips one failing package. The outer catch
     * returns an empty list when the listing itself fails.
     */
    fun fetchAllNativeApps(packageManager: PackageManager): List<NativeAppMetaData> {
        return try {
            val installedPackages = packageManager.getInstalledPackages(0)

            installedPackages.mapNotNull { packageInfo ->
                try {
                        if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                            createAppMetaInfo(packageInfo, packageManager)
                        } else {
                            // Packages without a launch intent are not user-launchable apps and
                            // are left out of the result.
                            return@mapNotNull null
                        }
                } catch (e: Exception) {
                    Logger.logError(
                        "[MCLockdownUtils][fetchAllNativeApps] " +
                                "Skipping faulty package: ${packageInfo.packageName}, " +
                                "error: $e"
                    )
                    null
                }
            }
        } catch (e: Exception) {
            Logger.logError(
                "[MCLockdownUtils][fetchAllNativeApps] " +
                        "Failed to fetch installed apps: $e"
            )
            emptyList()
        }
    }

    /**
     * Builds metadata for a downloaded app rather than an installed one. The appGuid goes in the
     * package name slot, and the stored app file path goes in the icon slot.
     */
    fun loadAppMetaInfo(appId: Int, envId: String, deviceId: String): NativeAppMetaData {
        // The DAO takes its arguments in the order appId, deviceId, envId, which is not the order
        // of this method's parameters.
        val appDetail = appConfigDao.getAppDetailById(
            appId,
            deviceId,
            envId
        )

        val appFile = storageHelper.getAppFilePath(
            deviceId,
            appId,
            envId,
            appDetail?.packageName,
            appDetail?.appVersion
        )

        // Calling toString on the nullable name yields the text "null" when the detail or its name
        // is missing.
        val appName = appDetail?.appName.toString()
        return NativeAppMetaData(appDetail!!.appGuid, AppMetaInfo(appName, File(appFile).toString()))
    }

    /**
     * A lockdown app not yet installed or applied: tenant, ids and version name start empty, the
     * lockdown type is None, and the timestamp is the creation time. The home screen and the
     * profile's web view settings are those of the profile, when one is being saved.
     */
    fun createAppEntity(snapAppDetails: SnapAppDetails, homeScreenId: String = "", webViewSettings: String? = null): McLockdownAppDetailEntity {
        return McLockdownAppDetailEntity(
            null,
            null,
            snapAppDetails.appGuid,
            snapAppDetails.environmentGuid,
            snapAppDetails.appVersion,
            homeScreenId,
            false,
            0,
            LockdownType.None.lockdownTypeId,
            "",
            null,
            "",
            webViewSettings,
            System.currentTimeMillis()
        )
    }

    /**
     * Picks the last enrolled id in the set's iteration order. getEnrolledTenantId picks the
     * first, so with two enrolled ids the device id and tenant returned may belong to different
     * devices.
     */
    fun getMCManagedDeviceId(): String? {
        val deviceIds = getEnrolledDeviceIds()
        if (deviceIds.isEmpty()) {
            Logger.logDebug(
                "[MCLockdownUtils][getMCManagedDeviceId] Enrolled device list is empty"
            )
            return null
        }

        return deviceIds.lastOrNull { deviceId ->
            appSharedPreferences.isEnrolled(deviceId)
        }
    }

    /**
     * Returns null both when no id is enrolled and when getTenantGuid returns null for the first
     * enrolled id.
     */
    fun getEnrolledTenantId(): String? {
        val deviceIds = getEnrolledDeviceIds()
        if (deviceIds.isEmpty()) return null

        return deviceIds.firstOrNull { deviceId ->
            appSharedPreferences.isEnrolled(deviceId)
        }?.let { deviceId ->
            appSharedPreferences.getTenantGuid(deviceId)
        }
    }

    fun getVersion() = VERSION

    /**
     * The fourth argument is always the VERSION constant, not a value read from the entity.
     */
    fun toSnapAppDetails(entity: McLockdownAppDetailEntity): SnapAppDetails {
        return SnapAppDetails(
            entity.appGuid,
            entity.tenantId,
            entity.environmentGuid,
            VERSION,
            entity.appVersion
        )
    }

    fun isAppDetailStored(
        appGuid: String,
        environmentGuid: String,
        appVersion: String,
        deviceId: String
    ): Boolean {
        return mcLockdownAppDetailDaoHelper.hasAppDetail(
            appGuid = appGuid,
            environmentGuid = environmentGuid,
            appVersion = appVersion,
            deviceId = deviceId
        )
    }

    /**
     * True as soon as any id in the set is marked enrolled; the empty-set branch only adds a debug
     * log.
     */
    fun isMCManagedSnapAgentEnrolled(): Boolean {
        val deviceIds = getEnrolledDeviceIds()
        if (deviceIds.isEmpty()) {
            Logger.logDebug(
                "[MCLockdownUtils][isMCManagedSnapAgentEnrolled] Enrolled device list is empty"
            )
            return false
        }

        return deviceIds.any { deviceId ->
            appSharedPreferences.isEnrolled(deviceId)
        }
    }

    /**
     * The device id must match exactly, while the tenant is compared ignoring case. getTenantGuid
     * is read with deviceId, which at that point equals id.
     */
    fun isEnrolledWithTenantAndDevice(tenantId: String, deviceId: String): Boolean {
        val deviceIds = getEnrolledDeviceIds()
        if (deviceIds.isEmpty()) {
            Logger.logDebug(
                "[MCLockdownUtils][isMCManagedSnapAgentEnrolledUsingTenantId] Enrolled device list is empty"
            )
            return false
        }

        return deviceIds.any { id ->
            appSharedPreferences.isEnrolled(id) && id.equals(deviceId) &&
                    appSharedPreferences.getTenantGuid(deviceId).equals(tenantId, true)
        }
    }

    fun refreshAppsInfo(deviceId: String){
        appsInfoUpdater.updateAppsInfo(deviceId)
    }

    /**
     * The caller check runs first, and its own response is returned unchanged on failure. After
     * that, error 751 means the enrolled id set is empty, and 752 means ids exist but none is
     * marked enrolled. A success sets isSuccess and leaves error unset.
     */
    fun validateAIDLInitialChecks(): AIDLResponse {
        Logger.logDebug("[MCLockdownUtils][validateAIDLInitialChecks]")
        val response = AIDLResponse()
        val validateCallerResponse = mcConnectCallerHelper.isValidCaller()

        // Checking whether caller is valid to call aidl apis
        if (!validateCallerResponse.isSuccess) {
            return validateCallerResponse
        }
        if (isMCManagedSnapAgentEnrolled()) {
            Logger.logDebug(
                "[MCLockdownUtils][validateAIDLInitialChecks]" +
                    " Valid caller, MC manage Snap agent is enrolled"
            )
            response.isSuccess = true
        } else {
            // The set is read again only to tell an empty set (751) from a set with no enrolled id
            // (752).
            val deviceIds = getEnrolledDeviceIds()
            if (deviceIds.isEmpty()) {
                Logger.logError(
                    "[MCLockdownUtils][validateAIDLInitialChecks]" +
                        " Snap agent is not enrolled"
                )
                response.error = AidlResponseFactory.createErrorWithMessage(
                    751,
                    context.getString(R.string.snap_agent_is_not_enrolled)
                )
                return response
            }
            Logger.logError(
                "[MCLockdownUtils][validateAIDLInitialChecks]" +
                    " MC managed Snap agent is not enrolled"
            )
            response.error = AidlResponseFactory.createErrorWithMessage(
                752,
                context.getString(R.string.mc_managed_snap_agent_is_not_enrolled)
            )
        }
        return response
    }

    /**
     * Follows the same order as validateAIDLInitialChecks, but enrollment also requires the tenant
     * to match. A device enrolled under another tenant therefore gets 752.
     */
    fun validateAIDLInitialChecksUsingTenantId(tenantId: String): AIDLResponse {
        Logger.logDebug("[MCLockdownUtils][validateAIDLInitialChecksUsingTenantId]" +
             " tenantId: $tenantId")
        val response = AIDLResponse()
        val validateCallerResponse = mcConnectCallerHelper.isValidCaller()

        // Checking whether caller is valid to call aidl apis
        if (!validateCallerResponse.isSuccess) {
            return validateCallerResponse
        }
        if (isEnrolledUsingTenantId(tenantId)) {
            Logger.logDebug(
                "[MCLockdownUtils][validateAIDLInitialChecksUsingTenantId]" +
                        " Valid caller, MC manage Snap agent is enrolled"
            )
            response.isSuccess = true
        } else {
            val deviceIds = getEnrolledDeviceIds()
            if (deviceIds.isEmpty()) {
                Logger.logError(
                    "[MCLockdownUtils][validateAIDLInitialChecksUsingTenantId]" +
                            " Snap agent is not enrolled"
                )
                response.error = AidlResponseFactory.createErrorWithMessage(
                    751,
                    context.getString(R.string.snap_agent_is_not_enrolled)
                )
                return response
            }
            Logger.logError(
                "[MCLockdownUtils][validateAIDLInitialChecksUsingTenantId]" +
                        " MC managed Snap agent is not enrolled with given tenant id: $tenantId"
            )
            response.error = AidlResponseFactory.createErrorWithMessage(
                752,
                context.getString(R.string.mc_managed_snap_agent_is_not_enrolled)
            )
        }
        return response
    }

    companion object {
        /**
         * Returned by getVersion and written into every SnapAppDetails built by toSnapAppDetails.
         */
        const val VERSION = "2026.0.0"
    }
}
