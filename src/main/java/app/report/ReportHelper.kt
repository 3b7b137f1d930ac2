package app.report

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import settings.Preferences

/** SFTP server that crash reports are uploaded to. */
class SftpServerConfig(private val host: String, private val port: Int) {
    fun host() = host
    fun port() = port
}

/**
 * Helpers of the crash reporter: upload throttling, report name parts and the upload server.
 */
object ReportHelper {

    /** Settings that point the crash report upload at its SFTP server. */
    const val SFTP_HOST = "sftpHost"
    const val SFTP_PORT = "sftpPort"
    private const val LAST_UPLOAD = "lastReportUpload"

    @Volatile
    private var lastUpload = 0L

    /** Loads the time of the last upload. */
    fun prepare() {
        lastUpload = Preferences.get(LAST_UPLOAD)?.toLongOrNull() ?: 0L
    }

    fun isTimeoutElapsed(timeout: Long) = System.currentTimeMillis() - lastUpload >= timeout

    fun resetTimer() = markUploadTime(System.currentTimeMillis())

    fun markUploadTime(time: Long) {
        lastUpload = time
        Preferences.save(LAST_UPLOAD, time.toString())
    }

    fun timestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())

    @SuppressLint("HardwareIds")
    fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    fun productName(): String = Build.PRODUCT.orEmpty()

    @Suppress("DEPRECATION")
    fun serialNumber(): String = Build.SERIAL.orEmpty()

    /** The signed-in user's name, when the app saved one. */
    fun userName(context: Context): String? =
        context.getSharedPreferences("xts_settings", Context.MODE_PRIVATE).getString("userName", null)

    /** This device's first IPv4 address that is not loopback. */
    fun hostAddress(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress.orEmpty()
    } catch (e: Exception) {
        ""
    }

    /** The SFTP server from the settings, or null when none is set. */
    fun sftpServerConfig(): SftpServerConfig? {
        val host = Preferences.get(SFTP_HOST) ?: return null
        val port = Preferences.get(SFTP_PORT)?.toIntOrNull() ?: 22
        return SftpServerConfig(host, port)
    }

    /**
     * The account name for the upload. The values stay encoded as the code holds them; no decoding
     * is done here, so the account is the encoded name itself.
     */
    fun credentials(account: String, key: String): String = account
}
