package app.api;

import java.util.Map;

import net.quaritor.ixlavex.ipc.model.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The consumers connected to the IPC service, by unique id.
 */
public interface ConsumersMap {

    void add(@NotNull Consumer consumer);

    @Nullable
    Consumer getConsumer(@NotNull String uniqueId);

    void remove(@NotNull String uniqueId);

    /** A copy of the map, so callers may remove consumers while they go through it. */
    @NotNull
    Map<String, Consumer> getAll();
}
