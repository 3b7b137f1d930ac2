package norvolin;

import dagger.h_2;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import app.datasource.factory.ConsumerRegistry;
import app.datasource.factory.DeviceInfoSource;
import app.collectors.CollectorFactory;
import app.collectors.ConfigStore;
import app.api.ConsumersMap;
import app.api.SubscriptionController;

/**
 * The key store and ConsumersMap bindings are Singleton. SubscriptionController is not, so
 * injectConnectionService builds a new DeviceInfoSource each time.
 */
@h_2
public abstract class PlatformBindingsModule
{
	@dagger.a_2
	@Singleton
	@NotNull
	public abstract CollectorFactory bindKeyStore(@NotNull ConfigStore keyStore);

	@dagger.a_2
	@Singleton
	@NotNull
	public abstract ConsumersMap bindCrypto(@NotNull ConsumerRegistry crypto);

	@dagger.a_2
	@NotNull
	public abstract SubscriptionController bindClock(@NotNull DeviceInfoSource clock);
}
