package connector

import android.content.Context
import android.content.pm.PackageManager
import app.application.XTSApplication
import app.compat.PackageInfoCompat
import app.compat.PackageManagerCompat
import app.ipc.Socket
import app.xts.XtsService
import ipc.client.CallerInfo
import net.quaritor.snap.R

/**
 * Finds the installed apps that offer the device-data service (ConnectionService) for a host and
 * type named in their manifest meta-data, and connects to one of them.
 */
object ScannerConnector {

    private const val SERVICE = "net.quaritor.ixlavex.ipc.services.ConnectionService"

    /** The sockets of the given host and type, by package name. */
    fun getSockets(context: Context, host: String, type: String): Map<String, Socket> {
        val pm = context.packageManager
        val hostKey = context.getString(R.string.host)
        val typeKey = context.getString(R.string.type)
        val callerInfo = CallerInfo(context, PackageManagerCompat(context), PackageInfoCompat())
        return pm.getInstalledPackages(PackageManager.GET_SERVICES or PackageManager.GET_META_DATA)
            .filter { info -> info.services.orEmpty().any { it.name == SERVICE } }
            .mapNotNull { info ->
                val metaData = info.applicationInfo?.metaData ?: return@mapNotNull null
                if (metaData.getString(hostKey) != host || metaData.getString(typeKey) != type) return@mapNotNull null
                info.packageName to Socket(
                    info.packageName, host, type,
                    info.applicationInfo?.loadLabel(pm)?.toString().orEmpty(),
                    info.versionName.orEmpty(),
                    callerInfo.getFingerprints(info.packageName).firstOrNull().orEmpty()
                )
            }.toMap()
    }

    /** Connects to the service of the socket's package; null when the connection is refused. */
    suspend fun connect(context: Context, socketName: String): XtsService? =
        XTSApplication.getFeature().ipcConnection().connect(context, socketName)
}
