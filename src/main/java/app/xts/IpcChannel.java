/*
 * Registers Consumer objects on a channel and removes them again by their string id.
 */
package app.xts;

import net.quaritor.ixlavex.ipc.model.Consumer;

import org.jetbrains.annotations.NotNull;

public interface IpcChannel {

    void addConsumer(@NotNull Consumer consumer);

    void removeConsumerById(@NotNull String consumerId);
}
