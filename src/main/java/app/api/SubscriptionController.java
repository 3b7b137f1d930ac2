package app.api;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the keys each consumer subscribed to; events of those keys are delivered to it.
 */
public interface SubscriptionController {

    void subscribe(@NotNull String uniqueId, @NotNull List<String> keys);

    void unsubscribe(@NotNull String uniqueId);

    /** Forgets the subscriptions of a consumer that has gone. */
    void remove(@NotNull String uniqueId);
}
