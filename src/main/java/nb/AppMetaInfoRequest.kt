package nb

import app.miterex.DownloadMCLockdownAppRequest
import app.miterex.DownloadMCLockdownAppRequestApp
import app.network.HttpMethod
import app.network.NetworkRequest
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.utils.AppType
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import preferences.AppSharedPreferences
import startup.StartupAppInfo
import startup.StartupAppInfoRequest

/**
 * Asks the tenant's server what an app is to do before it is opened: the startup app's mode and
 * package (START_UP_APP, answered with a StartupResponse) or the MC lockdown app's package
 * (MC_LOCKDOWN_APP, answered with a DownloadMCLockdownAppResponse). The answer, with this request,
 * goes to the callback.
 */
class AppMetaInfoRequest(
    private val networkHelper: NetworkHelper,
    private val appSharedPreferences: AppSharedPreferences,
    private val gsonHelper: GsonHelper,
    private val deviceId: String?,
    private val appConfigInfo: AppConfigInfo?,
    private val callback: NetworkCallback,
    private val appType: AppType
) {

    fun send() {
        val request = NetworkRequest()
        request.setHttpMethod(HttpMethod.POST)
        request.url = appSharedPreferences.getServerUrl(deviceId) + "Sync/GetAppMetaInfo?appType=" + appType.id
        request.deviceId = deviceId
        request.body = gsonHelper.toJson(buildBody())
        networkHelper.sendRequest(request, callback)
    }

    private fun buildBody(): Any {
        val app = appConfigInfo ?: AppConfigInfo()
        if (appType == AppType.MC_LOCKDOWN_APP) {
            return DownloadMCLockdownAppRequest(
                app.versionInfo ?: "",
                DownloadMCLockdownAppRequestApp(app.appGuid ?: "", app.environmentGuid ?: "", app.versionInfo ?: "")
            )
        }
        val appInfo = StartupAppInfo()
        app.appId?.toIntOrNull()?.let { appInfo.appId = it }
        appInfo.environmentId = app.environmentId
        // A device with no startup app reports none (StartAppManager reads a null app as none).
        return StartupAppInfoRequest(if (appConfigInfo == null) null else appInfo)
    }
}
