/*
 * Identifies the app calling into this process and compares package signing-certificate hashes
 * obtained from CertificateDetector. getCallingPackageName maps the Binder calling uid to a
 * package name. The other public methods wrap CertificateDetector calls and turn any exception,
 * including EnrollmentException, into null or false after logging it, so the exception does not
 * reach callers. matchesSystemSignature compares a package's SHA-1 certificate hash with that of
 * the "android" platform package, and isAcmeReleaseSignature compares it with a fixed SHA-1 value.
 */
package net.quaritor.snap.module.enrollment.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import javax.inject.Inject
import net.quaritor.snap.utils.Logger

class ApplicationSignatureDetector @Inject constructor(
    private val certificateDetector: CertificateDetector
) {
    /**
     * Read on every access; outside a Binder transaction Binder.getCallingUid returns this
     * process's own uid.
     */
    private val callingUid: Int
        get() = Binder.getCallingUid()

    private fun isSameAsSystemSignature(packageName: String, context: Context): Boolean {
        // Both hashes come from getSignatureHash, which throws EnrollmentException on failure;
        // matchesSystemSignature catches it and returns false.
        val platformSignatureHash = certificateDetector.getSignatureHash("android", context.packageManager)
        val callerSignatureHash = certificateDetector.getSignatureHash(packageName, context.packageManager)
        return platformSignatureHash == callerSignatureHash
    }

    fun getCallingPackageName(context: Context): String {
        return try {
            // A uid can map to several packages; only the first is used, and "Unknown" is returned
            // when there are none or when the lookup throws.
            context.packageManager.getPackagesForUid(callingUid)?.firstOrNull() ?: "Unknown"
        }catch (e: java.lang.Exception){
            Logger.logException("[ApplicationSignatureDetector][callingPackageName] Exception occurred while getting calling package name", e)
            "Unknown"
        }
    }

    fun getSignatureHashSHA256(packageName: String, packageManager: PackageManager?): String? {

        return try {
            // A null packageManager skips the lookup and returns null.
            packageManager?.let {certificateDetector.getSha256SignatureHash(packageName, it)}
        } catch (maskException: EnrollmentException){
            Logger.logException("[ApplicationSignatureDetector][getSignatureHashSHA256]  Exception occurred while getting sha256 signature hash", maskException)
            null
        }catch (exception: Exception){
            Logger.logException("[ApplicationSignatureDetector][getSignatureHashSHA256] Exception occurred while getting sha256 signature hash", exception)
            null
        }
    }

    fun isAcmeReleaseSignature(packageName: String, packageManager: PackageManager?): Boolean {
        // A null packageManager or any caught exception leaves the hash null, which never equals
        // the constant, so the method returns false.
        var packageSignatureHash: String?
        try {
             packageSignatureHash = packageManager?.let { certificateDetector.getSignatureHash(packageName, it) }
        }catch (maskedSignatureNotFoundExcp: EnrollmentException){
            packageSignatureHash = null
            Logger.logException("[ApplicationSignatureDetector][isAcmeReleaseSignature] isAcmeReleaseSignature : SignatureNotFoundException", maskedSignatureNotFoundExcp)
        }catch (exception: Exception){
            packageSignatureHash = null
            Logger.logException("[ApplicationSignatureDetector][isAcmeReleaseSignature] isAcmeReleaseSignature : Exception", exception)
        }
        // SHA-1 hash of the release signing certificate
        val releaseDefaultSignatureHash = "38ACD18C795012FC5B86F487E2402B0E1FB29472"
        // The comparison is exact and case-sensitive; getSignatureHash produces uppercase hex, the
        // same form as the constant.
        return releaseDefaultSignatureHash == packageSignatureHash

    }
    fun matchesSystemSignature(packageName: String, context: Context): Boolean {
        try {
            return isSameAsSystemSignature(packageName, context)
        } catch (e: EnrollmentException) {
            Logger.logException(
                "[ApplicationSignatureDetector][matchesSystemSignature] signature not found exception occured while matching signature",
                e
            )
        } catch (e: Exception) {
            Logger.logException(
                "[ApplicationSignatureDetector][matchesSystemSignature] exception occurred while matching signature",
                e
            )
        }
        // Reached only after an exception was caught, so a failure reads as a mismatch.
        return false
    }
}
