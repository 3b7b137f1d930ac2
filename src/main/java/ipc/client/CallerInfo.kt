/*
 * Identifies the app behind an incoming Binder call and computes SHA-256 fingerprints of any
 * package's signing certificates. getFingerprints reads the package's signatures with a flag
 * chosen by SDK level and parses each one as an X.509 certificate. It then hashes each
 * certificate's encoded form and renders the digest as upper-case hex. A signature that fails to
 * parse or hash is dropped rather than failing the whole call, so the result can be shorter than
 * the signature list, or empty.
 */
package ipc.client

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Binder
import android.os.Build
import app.xts.FingerprintSource
import app.compat.PackageInfoCompat
import app.compat.PackageManagerCompat
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.inject.Inject

class CallerInfo @Inject constructor(
    val context: Context,
    val packageManagerCompat: PackageManagerCompat,
    val packageInfoCompat: PackageInfoCompat
) : FingerprintSource {

    /**
     * Returns the package name of the calling process, or an empty string if it is unknown.
     */
    override fun getDefaultId(): String =
        context.packageManager.getNameForUid(Binder.getCallingUid()) ?: ""

    /**
     * Returns the upper-case hex SHA-256 fingerprints of the package's signing certificates.
     */
    override fun getFingerprints(packageName: String): List<String> =
        getCertificates(packageName).mapNotNull { certificate ->
            computeSha256(certificate)?.let { bytesToHex(it) }
        }

    /**
     * Each byte becomes two upper-case digits, negative bytes included: 0x0A gives "0A" and -1
     * gives "FF", so a 32-byte digest yields 64 characters.
     */
    private fun bytesToHex(bytes: ByteArray): String {
        var result = ""
        for (byte in bytes) {
            result += String.format("%02X", byte)
        }
        return result
    }

    /**
     * Returns null if a CertificateException occurs.
     */
    private fun parseCertificate(inputStream: ByteArrayInputStream): X509Certificate? {
        return try {
            val certFactory = CertificateFactory.getInstance("X509")
            certFactory.generateCertificate(inputStream) as X509Certificate
        } catch (exception: CertificateException) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * Signatures whose bytes do not parse are skipped, and the rest keep their order.
     */
    private fun getCertificates(packageName: String): List<X509Certificate> {
        val certificates = mutableListOf<X509Certificate>()
        getSignatures(packageName).forEach { signature ->
            parseCertificate(ByteArrayInputStream(signature.toByteArray()))?.let { x509Certificate ->
                certificates.add(x509Certificate)
            }
        }
        return certificates
    }

    /**
     * Returns null if a NoSuchAlgorithmException or CertificateEncodingException occurs.
     */
    private fun computeSha256(certificate: X509Certificate): ByteArray? {
        try {
            // The digest covers the certificate's full encoded form, giving 32 bytes.
            val digest = MessageDigest.getInstance("SHA256")
            return digest.digest(certificate.encoded)
        } catch (exception: NoSuchAlgorithmException) {
            exception.printStackTrace()
        } catch (exception: CertificateEncodingException) {
            exception.printStackTrace()
        }
        return null
    }

    private fun getSignatures(packageName: String): Array<Signature> {
        // API 28 and newer request signing-certificate info, and older releases request the legacy
        // signatures; which array is then read is left to packageInfoCompat.
        val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
        val packageInfo = packageManagerCompat.getPackageInfo(packageName, flag)
        return packageInfoCompat.getSignatures(packageInfo)
    }
}
