package app.session2;

import net.quaritor.ixlavex.ipc.model.Consumer;

import org.jetbrains.annotations.NotNull;

import app.inject.FactoryComponent;
import app.ipc.factory.ConsumerHandler;

/**
 * A factory interface for creating consumer handlers (i.e. sessions).
 * Implementations produce new `ConsumerHandler` instances that consume
 * data from the provided `Consumer`.
 */
@FactoryComponent
public interface SessionFactory {


    /**
     * Creates a new session that processes data emitted by the provided consumer.
     *
     * @param consumer The consumer that supplies data to the created session.
     * @return The newly created `ConsumerHandler`.
     */
    @NotNull
    ConsumerHandler create(@NotNull Consumer consumer);


}
