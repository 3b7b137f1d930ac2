package net.quaritor.snap.utils

import android.os.Build
import java.util.ArrayList
import javax.net.SocketFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

object SslHelper {
    private fun getSafeSslSocketFactory(): SSLSocketFactory {
        // Versions are tried from newest to oldest, and the first one that initializes wins. "TLS"
        // is the generic last resort.
        val sslVersionsToTry = ArrayList<String>().apply {
            // Devices with api29 supports TLSv1.3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add("TLSv1.3")
            }
            add("TLSv1.2")
            add("TLS")
        }

        var ctx: SSLContext
        for (sslVersion in sslVersionsToTry) {
            try {
                Logger.logDebugLong("[SSLHelper][getSafeSslContext] SSLContext.getInstance($sslVersion)" + "begin")
                ctx = SSLContext.getInstance(sslVersion)
                // Passing nulls uses the default key managers, trust managers and random source.
                ctx.init(null, null, null)
                return ctx.socketFactory
            } catch (ex: Exception) {
                Logger.logException(
                    "[SSLHelper][getSafeSslContext] Exception occurred while creating " +
                            "SSLContext.getInstance($sslVersion) context ",
                    ex
                )
            }
        }
        // This is reached only when every listed protocol fails, so the caller receives an
        // exception rather than a null factory.
        throw RuntimeException("No supported TLS protocol available on this device")
    }

    fun createSslSocketFactory(): SSLSocketFactory {
        var sSLSocketFactory: SSLSocketFactory

        // The platform default is preferred. A null result or a failed cast also throws inside
        // this try, so it falls back to the explicit protocol list as well.
        try {
            val factory: SocketFactory? = SSLSocketFactory.getDefault()
            Logger.logDebug("[SSLHelper][createSslSocketFactory] SSLSocketFactory.getDefault()")
            sSLSocketFactory = factory as SSLSocketFactory
        } catch (ex: Exception) {
            Logger.logException(
                "[SSLHelper][createSslSocketFactory] Exception occurred while " +
                        "getting SSLSocketFactory.getDefault() ",
                ex
            )
            sSLSocketFactory = getSafeSslSocketFactory()
        }

        return sSLSocketFactory
    }
}
