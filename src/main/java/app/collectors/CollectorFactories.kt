package app.collectors

import app.handlers.EventCollectorProvider
import app.handlers.InfoCollectorProvider
import app.handlers.RequestCollectorProvider
import app.handlers.SchemaCollectorProvider
import net.quaritor.ixlavex.ipc.model.Request

// Assisted factories of the four collectors, and their Dagger implementations that hand the
// arguments on to the generated collector factories in app.handlers.

/** Makes the collector of a requested feature value. */
interface RequestCollectorFactory {
    fun create(id: String, request: Request): Collector
}

class RequestCollectorFactoryImpl(private val delegate: RequestCollectorProvider) : RequestCollectorFactory {
    override fun create(id: String, request: Request): Collector = delegate.get(id, request)
}

/** Makes the collector of the app's info. */
interface InfoCollectorFactory {
    fun create(id: String): Collector
}

class InfoCollectorFactoryImpl(private val delegate: InfoCollectorProvider) : InfoCollectorFactory {
    override fun create(id: String): Collector = delegate.get(id)
}

/** Makes the collector of the schema. */
interface SchemaCollectorFactory {
    fun create(): Collector
}

class SchemaCollectorFactoryImpl(private val delegate: SchemaCollectorProvider) : SchemaCollectorFactory {
    override fun create(): Collector = delegate.get()
}

/** Makes the collector of an event's data. */
interface EventCollectorFactory {
    fun create(key: String, data: Any): Collector
}

class EventCollectorFactoryImpl(private val delegate: EventCollectorProvider) : EventCollectorFactory {
    override fun create(key: String, data: Any): Collector = delegate.get(key, data)
}
