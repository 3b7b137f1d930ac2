package app.lockdown.analysis

import net.quaritor.snap.utils.Logger
import socket.SocketEventListener

/**
 * A listener that logs StartEvent and StopEvent features received from the socket.
 *
 */
class SocketSchemaListener : SocketEventListener() {
    override fun startEvent(features: List<String>) {
        // toSet collapses duplicate features, so each is logged once; an empty list prints as [].
        Logger.logDebug("[IxlaVexSchemaListener] [startEvent] EventFeature startEvent from ${features.toSet()}")
    }
    override fun stopEvent(features: List<String>) {
        Logger.logDebug("[IxlaVexSchemaListener] [stopEvent] EventFeature stopEvent from ${features.toSet()}")
    }
}
