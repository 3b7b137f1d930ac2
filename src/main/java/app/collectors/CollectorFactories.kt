package app.collectors

import app.handlers.PollingModule
import app.handlers.SessionModule
import app.handlers.StatusModule
import app.handlers.TunnelSessionFactory
import net.quaritor.ixlavex.ipc.model.Request

// Assisted factories of the four collectors, and their Dagger implementations that hand the
// arguments on to the generated collector factories in app.handlers.

/** Makes the collector of a requested feature value. */
interface Credentials {
    fun create(id: String, request: Request): Collector
}

class CredentialsFactory(private val delegate: TunnelSessionFactory) : Credentials {
    override fun create(id: String, request: Request): Collector = delegate.get(id, request)
}

/** Makes the collector of the app's info. */
interface DeleteAppDataHandler {
    fun create(id: String): Collector
}

class ListDataHandler(private val delegate: SessionModule) : DeleteAppDataHandler {
    override fun create(id: String): Collector = delegate.get(id)
}

/** Makes the collector of the schema. */
interface IpcInvoker {
    fun create(): Collector
}

class HostFactory(private val delegate: StatusModule) : IpcInvoker {
    override fun create(): Collector = delegate.get()
}

/** Makes the collector of an event's data. */
interface Connection {
    fun create(key: String, data: Any): Collector
}

class ConnectionFactory(private val delegate: PollingModule) : Connection {
    override fun create(key: String, data: Any): Collector = delegate.get(key, data)
}
