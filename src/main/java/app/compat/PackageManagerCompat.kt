package app.compat

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder

/** Package manager calls of the IPC service. */
class PackageManagerCompat(private val context: Context) {

    /** The package's info, or null when it is not installed. */
    fun getPackageInfo(packageName: String, flags: Int): PackageInfo? = try {
        context.packageManager.getPackageInfo(packageName, flags)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * True when the app calling through the binder is signed with this app's certificate (the
     * same app, or another app of the same signer).
     */
    fun isTrusted(): Boolean {
        val pm = context.packageManager
        val caller = pm.getNameForUid(Binder.getCallingUid()) ?: return false
        return pm.checkSignatures(context.packageName, caller) == PackageManager.SIGNATURE_MATCH
    }
}
