package app.feature

import org.json.JSONObject

/**
 * The features that the app hands to the IPC service (XTSApplication.iFeature): the service calls
 * these for each consumer's requests and messages.
 */
interface IFeature {

    /** A consumer asks the app to start with the given parameters; the result goes back as text. */
    fun init(caller: String, parameters: JSONObject): Any

    /** A consumer sends the app a message; the result goes back as text. */
    fun messageReceived(caller: String, message: JSONObject): Any

    /** Called before the values of one batch of requests are collected. */
    fun onPreGetData(caller: String)

    /** The current value of the feature named key, or null when the app has none. */
    fun getData(caller: String, key: String, params: String): Any?

    /** Called after the values of one batch of requests were collected. */
    fun onPostGetData()

    /** The consumer of this package has gone. */
    fun onDisconnected(packageName: String)
}
