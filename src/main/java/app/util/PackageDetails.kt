package app.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** Version and install time of this app's package. */
object PackageDetails {

    /** The version code and version name. */
    fun packageVersion(context: Context): Pair<Long, String> {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info) to info.versionName.orEmpty()
    }

    fun installTime(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
}
