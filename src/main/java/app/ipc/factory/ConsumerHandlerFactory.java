/*
 * Builds a ConsumerHandler for a given Consumer and pairs it with an IpcChannel. createHandler
 * takes the channel from the injected provider on each call, while newInstance lets callers pass
 * the channel directly.
 */
package app.ipc.factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import net.quaritor.ixlavex.ipc.model.Consumer;

import app.xts.IpcChannel;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ConsumerHandlerFactory {
    public final Provider<IpcChannel> channelProvider;

    public ConsumerHandlerFactory(Provider<IpcChannel> channelProvider) {
        this.channelProvider = channelProvider;
    }

    public static ConsumerHandler newInstance(Consumer consumer, IpcChannel channel) {
        return new ConsumerHandler(consumer, channel);
    }

    public static ConsumerHandlerFactory create(Provider<IpcChannel> channelProvider) {
        return new ConsumerHandlerFactory(channelProvider);
    }

    public ConsumerHandler createHandler(Consumer consumer) {
        // The channel is read from the provider on every call, so whether handlers share one
        // channel depends on that provider's binding.
        return newInstance(consumer, channelProvider.get());
    }
}
