package app.compat

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build

/** Reads a package's signing certificates the way the running API level stores them. */
class PackageInfoCompat {

    @Suppress("DEPRECATION")
    fun getSignatures(packageInfo: PackageInfo?): Array<Signature> {
        if (packageInfo == null) return emptyArray()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.signingInfo?.let { info ->
                return if (info.hasMultipleSigners()) info.apkContentsSigners else info.signingCertificateHistory
            }
        }
        return packageInfo.signatures ?: emptyArray()
    }
}
