package app.collectors

import app.api.ConsumersMap
import app.application.XTSApplication
import app.datasource.factory.DataStore
import app.util.PackageDetails
import net.quaritor.ixlavex.error.validation.request.InvalidConsumerException
import net.quaritor.ixlavex.ipc.model.Request
import org.json.JSONObject
import schema.BaseSchema

/** Info about this app for the caller of getInfo: package, version and schema version. */
class InfoCollector(private val app: XTSApplication, private val id: String) : Collector {
    override fun collect(): String {
        val (versionCode, versionName) = PackageDetails.packageVersion(app.context)
        return JSONObject().apply {
            put(BaseSchema.PACKAGE_NAME_KEY, app.context.packageName)
            put(BaseSchema.PACKAGE_VERSION_CODE_KEY, versionCode)
            put(BaseSchema.PACKAGE_VERSION_NAME_KEY, versionName)
            put(BaseSchema.SCHEMA_VERSION_KEY, app.schemaVersion)
            if (app.hasSocketInfo()) put(BaseSchema.SOCKET_INFO_KEY, app.socketInfo)
        }.toString()
    }
}

/** The schema built from the app's features. */
class SchemaCollector(private val app: XTSApplication) : Collector {
    override fun collect(): String = app.getSchema().toString()
}

/**
 * The value of one requested feature from the app's IFeature; when the app gives none, the data
 * of the last event of that key.
 */
class RequestCollector(
    private val app: XTSApplication,
    private val consumersMap: ConsumersMap,
    private val store: DataStore,
    private val id: String,
    private val request: Request
) : Collector {
    override fun collect(): String? {
        val consumer = consumersMap.getConsumer(id) ?: throw InvalidConsumerException(id)
        val value = app.iFeature.getData(consumer.packageName.orEmpty(), request.key, request.params)
        return if (value != null) JSONObject.wrap(value)?.toString() else store.get(request.key)
    }
}

/** The data of an event as JSON text, kept as the key's last value. */
class EventCollector(private val store: DataStore, private val key: String, private val data: Any) : Collector {
    override fun collect(): String? {
        val json = JSONObject.wrap(data)?.toString()
        store.put(key, json)
        return json
    }
}
