package socket

/**
 * Told of the event features of the device-data socket that start and stop being reported.
 */
abstract class SocketEventListener {
    abstract fun startEvent(features: List<String>)

    abstract fun stopEvent(features: List<String>)
}
