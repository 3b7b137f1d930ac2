/*
 * Sends each CollectorFactory call on to one of the four injected assisted factories, and keeps no
 * state of its own. ConfigStoreImpl builds it by reading each of its providers once.
 */
package app.collectors

import dagger.internal.Factory
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import net.quaritor.ixlavex.ipc.model.Request

/** The CollectorFactory of the IPC service (bound in PlatformBindingsModule). */
@Singleton
class ConfigStore @Inject constructor(
    private val requests: Credentials,
    private val info: DeleteAppDataHandler,
    private val schema: IpcInvoker,
    private val events: Connection
) : CollectorFactory {

    override fun forId(id: String): Collector = info.create(id)

    override fun schema(): Collector = schema.create()

    override fun forRequest(id: String, request: Request): Collector = requests.create(id, request)

    override fun create(key: String, data: Any): Collector = events.create(key, data)
}

/** Dagger factory of ConfigStore. */
class ConfigStoreImpl(
    private val requests: Provider<Credentials>,
    private val info: Provider<DeleteAppDataHandler>,
    private val schema: Provider<IpcInvoker>,
    private val events: dagger.internal.Provider<Connection>
) : Factory<ConfigStore> {
    /**
     * Each call asks all four providers again and builds a new ConfigStore from what they return.
     */
    override fun get() = ConfigStore(requests.get(), info.get(), schema.get(), events.get())
}
