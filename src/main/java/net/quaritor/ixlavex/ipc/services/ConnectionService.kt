/*
 * Exposes an IPC binder through which client apps request collected data, schema, version info,
 * subscriptions and messages for the XTS feature. Most binder calls first run
 * verifyCallerSignature, then work inside RemoteCallHelper.executeToResponse; requestData reads a
 * thrown failure back from the response's exception field. Attribute requests go through
 * collectResponses, which sends plain keys to resolveRequest and "$."-prefixed keys to
 * resolveJsonPathRequest. Both share one per-call cache, so repeated key/params pairs are
 * collected once. Dependencies are injected in onBind, so no binder method may run before the
 * service is bound.
 */
package net.quaritor.ixlavex.ipc.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.nfeld.jsonpathkt.JsonPath
import com.nfeld.jsonpathkt.util.JacksonUtil

import javax.inject.Inject

import app.application.XTSApplication
import app.log.Logger
import app.session2.SessionFactory
import app.xts.FingerprintSource
import app.xts.IpcChannel

import app.collectors.CollectorFactory

import ipc.client.RemoteCallHelper

import ipc.proxy.IpcProxy

import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.authentication.SignatureMismatchException
import net.quaritor.ixlavex.error.validation.request.InvalidConsumerException
import net.quaritor.ixlavex.error.validation.request.InvalidJsonPathException
import net.quaritor.ixlavex.ipc.model.Consumer
import net.quaritor.ixlavex.ipc.model.Request
import net.quaritor.ixlavex.ipc.model.XTSResponse

import org.json.JSONObject

import app.compat.PackageManagerCompat
import app.compat.XtsActionInfo

import app.api.ConsumersMap
import app.api.SubscriptionController

class ConnectionService : Service() {

    companion object {
        private const val XTS_VERSION_NAME = "2025.1.0.76"
        private const val XTS_VERSION_CODE = 20251076
        private const val LOG_TAG = "XTremeSocket"
        private const val TRUSTED_SIGNATURE = "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67"
    }

    @Inject
    lateinit var xtsApplication: XTSApplication

    @Inject
    lateinit var subscriptionController: SubscriptionController

    @Inject
    lateinit var consumersMap: ConsumersMap

    @Inject
    lateinit var fingerprintSource: FingerprintSource

    @Inject
    lateinit var ipcChannel: IpcChannel

    @Inject
    lateinit var collectorFactory: CollectorFactory

    @Inject
    lateinit var packageManagerCompat: PackageManagerCompat

    @Inject
    lateinit var sessionFactory: SessionFactory

    @Inject
    lateinit var xtsActionInfo: XtsActionInfo

    /**
     * Splits a key such as "$.device.model" into the collector key "device" (group 1) and the
     * remaining path ".model" (group 2). For "$.apps[0]" the groups are "apps" and "[0]".
     */
    private val KEY_PATH_PATTERN = Regex("\\$\\.([^.\\[]+)(.*)")

    /**
     * The stub is created with the service, but its methods only read the lateinit fields when
     * called, which happens after onBind has injected them.
     */
    private val binder = object : IpcProxy.Stub() {

        // A failed collection returns at once. On success, the "value" object of the response is
        // extended with any extra attributes and re-wrapped into a new response.
        override fun getInfo(uniqueId: String, attributes: List<Request>): XTSResponse {
            Logger.info(LOG_TAG, "getInfo: ")
            val id = fingerprintSource.getDefaultId()
            val xtsResponse = RemoteCallHelper.executeToResponse("getInfo") {
                verifyCallerSignature()
                collectorFactory.forId(id).collect()
            }
            xtsActionInfo.record(xtsResponse, uniqueId)
            //skip additional attribute collection
            if (xtsResponse.statusCode != XTSStatus.SUCCESS.code) {
                return xtsResponse
            }

            // Assumes the successful response's JSON holds an object under "value". getJSONObject
            // throws if it does not, and this line runs outside any executeToResponse wrapper.
            val json = xtsResponse.toJson().getJSONObject("value")

            if (attributes.isNotEmpty()) {
                val collectedAttributes = collectResponses(uniqueId, attributes)
                // Each attribute is stored under its request key and can overwrite a field of the
                // same name already collected.
                for ((key, value) in collectedAttributes) {
                    json.put(key, value.value)
                }
            }
            // Re-wraps the merged JSON string so the caller receives one response for base data
            // and attributes together.
            return RemoteCallHelper.executeToResponse("getInfo") {
                json.toString()
            }.also {
                xtsActionInfo.record(it, uniqueId)
            }
        }

        override fun init(uniqueId: String, parameters: String): XTSResponse {
            return RemoteCallHelper.executeToResponse("init") {
                Logger.info(LOG_TAG, "init: ")
                verifyCallerSignature()
                val caller = fingerprintSource.getDefaultId()
                // The uniqueId must already be registered in consumersMap, else
                // InvalidConsumerException is raised with the caller id. The same check guards
                // sendMessage.
                consumersMap.getConsumer(uniqueId) ?: throw InvalidConsumerException(caller)
                // JSONObject(parameters) throws on malformed JSON; the throw happens inside the
                // executeToResponse block, like every other failure here.
                xtsApplication.iFeature.init(caller, JSONObject(parameters)).let { communicator ->
                    communicator.toString()
                }

            }.also {
                xtsActionInfo.record(it, uniqueId)
            }
        }

        override fun disconnectAck(uniqueId: String): XTSResponse {
            Logger.info(LOG_TAG, "disconnectACK: ")
            return RemoteCallHelper.executeToResponse("disconnectACK") {
                verifyCallerSignature()
                // Removes the consumer by the id the client sends. No membership check is made
                // first.
                ipcChannel.removeConsumerById(uniqueId)
                null
            }
        }

        override fun getXtsVersionCode(): XTSResponse {
            // The two version calls skip verifyCallerSignature, so any bound client gets the
            // constants.
            return RemoteCallHelper.executeToResponse(
                "XTSockVersionCode"
            ) {
                Logger.info(LOG_TAG, "getXTSockVersionCode: ")
                JSONObject.wrap(XTS_VERSION_CODE)?.toString()
            }
        }

        override fun getXtsVersionName(): XTSResponse {
            return RemoteCallHelper.executeToResponse(
                "XTSockVersionName"
            ) {
                Logger.info(LOG_TAG, "getXTSockVersionName: ")
                JSONObject.wrap(XTS_VERSION_NAME)?.toString()
            }
        }

        override fun getSchema(): XTSResponse {
            val xtsResponse = RemoteCallHelper.executeToResponse("schema") {
                Logger.info(LOG_TAG, "getSchema: ")
                verifyCallerSignature()
                collectorFactory.schema().collect()
            }
            xtsActionInfo.record(xtsResponse)
            return xtsResponse
        }

        override fun sendMessage(uniqueId: String, message: String): XTSResponse {
            return RemoteCallHelper.executeToResponse("xtSockMsg") {
                Logger.info(LOG_TAG, "sendMessage: ")
                verifyCallerSignature()
                val caller = fingerprintSource.getDefaultId()
                consumersMap.getConsumer(uniqueId) ?: throw InvalidConsumerException(caller)
                xtsApplication.iFeature.messageReceived(caller, JSONObject(message)).toString()
            }
        }

        override fun connectAck(consumer: Consumer): XTSResponse {
            return RemoteCallHelper.executeToResponse("connectACK") {
                Logger.info(LOG_TAG, "connectACK")
                verifyCallerSignature()
                // Overwrites any client-supplied packageName with the id from fingerprintSource
                // before the consumer is stored.
                consumer.packageName = fingerprintSource.getDefaultId()
                ipcChannel.addConsumer(consumer)
                // If the callback binder is already dead, linkToDeath throws RemoteException. That
                // is only logged: the consumer stays added and the call still returns a null
                // payload.
                try {
                    consumer.callback.asBinder().linkToDeath(sessionFactory.create(consumer), 0)
                } catch (e: RemoteException) {
                    Logger.error(LOG_TAG, "connectACK: RemoteException")
                }
                null
            }
        }

        override fun unregisterCallback(): XTSResponse {
            return RemoteCallHelper.executeToResponse("unregisterCallBack") {
                Logger.info(LOG_TAG, "unregisterCallBack: ")
                verifyCallerSignature()
                // Unsubscribes by the caller id from fingerprintSource, not by a uniqueId as
                // subscribe does.
                subscriptionController.unsubscribe(fingerprintSource.getDefaultId())
                null
            }
        }

        override fun subscribe(uniqueId: String, values: List<String>): XTSResponse {
            return RemoteCallHelper.executeToResponse("subscribe") {
                Logger.info(LOG_TAG, "subscribe: ")
                verifyCallerSignature()
                // An empty list means unsubscribe, so clients clear subscriptions by sending no
                // values.
                if (values.isEmpty()) {
                    subscriptionController.unsubscribe(uniqueId)
                } else {
                    subscriptionController.subscribe(uniqueId, values)
                }
                null
            }
        }

        override fun isValidationEnabled(): XTSResponse {
            Logger.info(LOG_TAG, "isValidationEnabled: ")
            return RemoteCallHelper.executeToResponse("isValidationEnabled") {
                verifyCallerSignature()
                // JSONObject.wrap turns the boolean into a JSON-compatible value; its toString is
                // the payload.
                JSONObject.wrap(xtsApplication.initialized)?.toString()
            }
        }

        override fun requestData(uniqueId: String, requests: List<Request>): Map<String, XTSResponse> {
            Logger.info(LOG_TAG, "requestData")
            // The block only runs the signature check, so an exception here means verification
            // failed.
            val xtsResponse = RemoteCallHelper.executeToResponse("requestData") {
                verifyCallerSignature()
                null
            }
            // On failure the result is a single-entry map keyed "requestData", not one entry per
            // request.
            if (xtsResponse.exception != null) {
                return mapOf("requestData" to xtsResponse)
            }
            return collectResponses(uniqueId, requests)
        }
    }

    /**
     * True when any fingerprint reported for the caller equals the stored constant.
     */
    private fun hasOfSignature() =
        fingerprintSource.getFingerprints().contains(TRUSTED_SIGNATURE)

    /**
     * Checks in order and stops at the first pass. A caller matching a registered consumer's
     * packageName passes first. Otherwise isTrusted() passes it. Otherwise a fingerprint must
     * match the constant, or SignatureMismatchException is thrown.
     */
    private fun verifyCallerSignature() {
        val caller = fingerprintSource.getDefaultId()
        if (consumersMap.getAll().values.any { it.packageName == caller }) return
        if (!packageManagerCompat.isTrusted()) {
            if (!hasOfSignature()) {
                throw SignatureMismatchException(caller)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        // The application context has to be set before the dependencies are injected
        XTSApplication.getFeature().xtsApplication().context = applicationContext
        // Fills every @Inject field; this must follow the context assignment above and precede any
        // binder call.
        XTSApplication.getFeature().injectService(this)
        Logger.info(LOG_TAG, "onBind: ")
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        val onUnbind = super.onUnbind(intent)
        Logger.debug(LOG_TAG, "onUnbind: $onUnbind")
        return onUnbind
    }

    /**
     * This method collect attribute values
     */
    fun collectResponses(
        uniqueId: String,
        requests: List<Request>
    ): Map<String, XTSResponse> {
        // result holds one response per request key; deps is the cache shared by every request in
        // this call.
        val result = mutableMapOf<String, XTSResponse>()
        val deps = mutableMapOf<String, XTSResponse>()
        val response = RemoteCallHelper.executeToResponse("requestData") {

            // onPreGetData and onPostGetData bracket the loop. If a request throws, onPostGetData
            // is skipped, since the exception leaves the block.
            xtsApplication.iFeature.onPreGetData(fingerprintSource.getDefaultId())

            requests.forEach { r ->
                Logger.debug(LOG_TAG, "getData: ${r.key}")
                // Any key containing "$" is treated as a JSON-path request, even when "$" is not
                // the first character.
                if (r.key.contains("$")) {
                    result[r.key] = resolveJsonPathRequest(uniqueId, r, deps)
                } else {
                    result[r.key] = resolveRequest(uniqueId, r, deps)
                }

            }
            xtsApplication.iFeature.onPostGetData()
            null
        }
        // An empty result means the block failed before storing anything, or requests was empty.
        // Each request then gets a response carrying that block's exception and no data.
        if (result.isEmpty()) {
            for (request in requests) {
                result[request.key] = XTSResponse(request.key, null, response.exception)
            }
        }
        return result
    }

    private fun resolveJsonPathRequest(
        id: String,
        request: Request,
        cache: MutableMap<String, XTSResponse>
    ): XTSResponse {
        val match = KEY_PATH_PATTERN.find(request.key)
        // With no regex match the key becomes "" and the path null, so the whole response for key
        // "" is returned under the original key.
        val key = match?.groupValues?.get(1) ?: ""
        val path = match?.groupValues?.get(2)
        val r = Request(key, request.params)
        val response = resolveRequest(id, r, cache)
        // For "$.device.model" the collector result for "device" is read at ".model". Without a
        // path, the data and exception are copied under the full original key.
        return if (!path.isNullOrEmpty()) {
            RemoteCallHelper.executeToResponse(request.key) {
                extractJsonValue(response, path)
            }
        } else {
            XTSResponse(
                request.key,
                response.data,
                response.exception
            )
        }
    }

    private fun resolveRequest(
        id: String,
        request: Request,
        cache: MutableMap<String, XTSResponse>
    ): XTSResponse {
        // params is joined by its string form. Two requests with the same key and equal params
        // text share one collection and one record call.
        val cacheKey = request.key + request.params
        if (cache.containsKey(cacheKey)) {
            return cache[cacheKey]!!
        }
        return RemoteCallHelper.executeToResponse(request.key) {
            collectorFactory.forRequest(id, request).collect()
        }.also {
            xtsActionInfo.record(it, id)
            cache[cacheKey] = it
        }
    }

    private fun extractJsonValue(response: XTSResponse, path: String): String {
        var value: Any? = null
        try {
            // Parses the collected data into a Jackson tree. A path that does not parse raises
            // IllegalArgumentException, mapped below.
            var obj: JsonNode? = JsonPath.parse(response.data)
            obj?.let {
                val jp = JsonPath("$$path")
                // A null or missing root leaves value null, so no token is read.
                if (it.isMissingNode || it.isNull) {
                    return@let
                }
                // Each token narrows the node in turn; for "$.a.b" it reads "a", then "b" from
                // that result.
                for (token in jp.tokens) {
                    obj = obj?.let { it1 -> token.read(it1) }
                }

                obj?.let { o ->
                    if (o.isNull or o.isMissingNode) {
                        return@let
                    }
                    try {
                        // Converts the final node to plain Kotlin/Java values, so the string form
                        // is the converted value's toString. Conversion errors leave value null.
                        value = JacksonUtil.mapper.convertValue(
                            o,
                            ObjectTypeReference()
                        )
                    } catch (e: Exception) {
                        //skip error of parsing value
                    }
                }
            }
            return value.toString()
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is mapped; other exceptions pass to the caller's
            // executeToResponse wrapper.
            throw InvalidJsonPathException(path)
        }
    }

    /**
     * Lets convertValue target Any, so Jackson chooses maps, lists or scalars from the node.
     */
    class ObjectTypeReference : TypeReference<Any>()
}
