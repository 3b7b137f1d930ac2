package app.handlers

import app.api.ConsumersMap
import app.application.XTSApplication
import app.collectors.Collector
import app.collectors.EventCollector
import app.collectors.InfoCollector
import app.collectors.RequestCollector
import app.collectors.SchemaCollector
import app.datasource.factory.DataStore
import javax.inject.Provider
import net.quaritor.ixlavex.ipc.model.Request

// Dagger factories of the collectors: each takes its injected providers and gets the call's own
// arguments when the collector is made.

/** Factory of RequestCollector. */
class RequestCollectorProvider(
    private val app: Provider<XTSApplication>,
    private val consumersMap: Provider<ConsumersMap>,
    private val store: Provider<DataStore>
) {
    fun get(id: String, request: Request): Collector =
        RequestCollector(app.get(), consumersMap.get(), store.get(), id, request)
}

/** Factory of InfoCollector. */
class InfoCollectorProvider(private val app: Provider<XTSApplication>) {
    fun get(id: String): Collector = InfoCollector(app.get(), id)
}

/** Factory of SchemaCollector. */
class SchemaCollectorProvider(private val app: Provider<XTSApplication>) {
    fun get(): Collector = SchemaCollector(app.get())
}

/** Factory of EventCollector. */
class EventCollectorProvider(private val store: Provider<DataStore>) {
    fun get(key: String, data: Any): Collector = EventCollector(store.get(), key, data)
}
