package app.collectors

import dagger.internal.Factory
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import net.quaritor.ixlavex.ipc.model.Request

/** The CollectorFactory of the IPC service (bound in PlatformBindingsModule). */
@Singleton
class IpcCollectors @Inject constructor(
    private val requests: RequestCollectorFactory,
    private val info: InfoCollectorFactory,
    private val schema: SchemaCollectorFactory,
    private val events: EventCollectorFactory
) : CollectorFactory {

    override fun forId(id: String): Collector = info.create(id)

    override fun schema(): Collector = schema.create()

    override fun forRequest(id: String, request: Request): Collector = requests.create(id, request)

    override fun create(key: String, data: Any): Collector = events.create(key, data)
}

/** Dagger factory of IpcCollectors. */
class IpcCollectorsFactory(
    private val requests: Provider<RequestCollectorFactory>,
    private val info: Provider<InfoCollectorFactory>,
    private val schema: Provider<SchemaCollectorFactory>,
    private val events: dagger.internal.Provider<EventCollectorFactory>
) : Factory<IpcCollectors> {
    override fun get() = IpcCollectors(requests.get(), info.get(), schema.get(), events.get())
}
