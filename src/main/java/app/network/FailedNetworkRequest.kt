package app.network

import java.util.Date

/**
 * A network request that failed, together with its retry state
 */
data class FailedNetworkRequest(
    var id: String = "",
    var widgetId: String = "",
    var environmentId: String = "",
    var appId: Int = 0,
    var lastAttemptTime: Date = Date(),
    var lastStatusCode: Int = 0,
    var resendAttemptCount: Int = 0,
    var networkRequest: NetworkRequest = NetworkRequest()
)
