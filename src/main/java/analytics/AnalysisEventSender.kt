package analytics

import app.application.XTSApplication

/**
 * Sends the kiosk's analytics and LiveView events to the apps subscribed to the device-data IPC
 * service: the event's data is handed to the service's messenger under the event's key.
 */
object AnalysisEventSender {
    fun sendEvent(key: String, data: Any) {
        XTSApplication.getFeature().xtsMessenger().createMessage(key, data)
    }
}
