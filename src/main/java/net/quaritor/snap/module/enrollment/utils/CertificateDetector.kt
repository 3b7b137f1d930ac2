/*
 * Hashes a package's signing certificate with SHA-1 or SHA-256 and renders the digest as uppercase
 * hex. getPackageInfoOrThrow requests signing data using the flag form suited to the running API
 * level and wraps any lookup failure in EnrollmentException. getSha256SignatureHash logs errors
 * and returns null, while getSignatureHash rethrows them as EnrollmentException. Both hash only
 * the first signer, taken from apkContentsSigners on API 28 and above and from the legacy
 * signatures array below that.
 */
package net.quaritor.snap.module.enrollment.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.inject.Inject
import net.quaritor.snap.utils.Logger

class CertificateDetector @Inject constructor() {

    private val sha1Algorithm = "SHA-1"
    /**
     * MessageDigest algorithm names are matched case-insensitively, so the lowercase name still
     * resolves.
     */
    private val sha256Algorithm = "sha-256"

    private fun ByteArray?.toHexString(): String? {
        if (this == null) return null
        // Each byte becomes two hex characters, so the capacity is size times two (shl 1); a
        // 20-byte SHA-1 digest gives 40 characters.
        val result = StringBuilder(this.size shl 1)
        this.forEach {
            // %02X keeps leading zeros and uses uppercase: byte 0x0A becomes "0A", and a negative
            // byte such as -1 formats as "FF".
            result.append("%02X".format(it))
        }
        return result.toString()
    }

    private fun getPackageInfoOrThrow(packageName: String, packageManager: PackageManager): PackageInfo? {
        try {
            val packageInfo: PackageInfo?
            packageInfo = when {
                // API 33 and above use the PackageInfoFlags overload, which takes the flag as a
                // long.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                    )
                }
                Build.VERSION.SDK_INT in Build.VERSION_CODES.P..Build.VERSION_CODES.S_V2 -> {
                    // For android 28 to 32
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                }
                else -> {
                    // Below android 28
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                }
            }
            // A null result throws here and is wrapped below like a missing package, so a normal
            // return is never null despite the nullable type.
            return packageInfo!!
        } catch (appContextCreationException: Exception) {
           // Any lookup failure, such as a package that is not installed, reaches callers as
           // EnrollmentException.
           throw  EnrollmentException("unable to find android package to get signature : ",appContextCreationException)
        }
    }

    fun getSha256SignatureHash(packageName: String, packageManager: PackageManager): String? {
        var sha256Signature: String? = null
        try {
            // Exceptions from getPackageInfoOrThrow are caught below and logged, and the method
            // then returns null.
            val info = getPackageInfoOrThrow(packageName, packageManager) ?: return null
            val contentSignerArray: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.signingInfo?.apkContentsSigners
            } else {
                info.signatures
            }
            contentSignerArray?.let {
                // Only the first signer is hashed; a null or empty signer array leaves the result
                // null.
                if (contentSignerArray.isNotEmpty()) {
                    val messageDigest = MessageDigest.getInstance(sha256Algorithm).apply {
                        reset()
                        update(contentSignerArray[0].toByteArray())
                    }
                    sha256Signature = messageDigest.digest().toHexString()
                }
            }
        } catch (exception: Exception) {
            Logger.logException(
                "[CertificateDetector][getAppSignatureSHA256] Exception occurred while getting sha 256 hash signature",
                exception
            )
        }
        return sha256Signature
    }

    fun getSignatureHash(packageName: String, packageManager: PackageManager): String {
        try {
            val info = getPackageInfoOrThrow(packageName, packageManager)
            val signatureLocal: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info?.signingInfo?.apkContentsSigners
            } else {
                info?.signatures
            }
            // If there is no signer, the digest of empty input is returned rather than an error,
            // so the result is still a 40-character hex string.
            val md = MessageDigest.getInstance(sha1Algorithm)
            if (signatureLocal != null && signatureLocal.isNotEmpty()) {
                md.update(signatureLocal[0].toByteArray())
            } else {
                md.update("".toByteArray())
            }
            // toHexString never returns null for a digest array, so orEmpty does not change the
            // result here.
            return md.digest().toHexString().orEmpty()
        } catch (e: NoSuchAlgorithmException) {
            Logger.logException("[CertificateDetector][getSignatureHash]getSignatureHash : NoSuchAlgorithmException", e)
            throw EnrollmentException("No Package Info Found", e)
        }  catch (exception: Exception) {
            throw EnrollmentException("No Package Info Found", exception)
        }
    }
}
