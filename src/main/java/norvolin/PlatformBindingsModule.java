package norvolin;

import dagger.Module;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import app.datasource.factory.ConsumerRegistry;
import app.datasource.factory.DeviceInfoSource;
import app.collectors.CollectorFactory;
import app.collectors.IpcCollectors;
import app.api.ConsumersMap;
import app.api.SubscriptionController;

/**
 * The CollectorFactory and ConsumersMap bindings are Singleton. SubscriptionController is not, so
 * injectConnectionService builds a new DeviceInfoSource each time.
 */
@Module
public abstract class PlatformBindingsModule
{
	@dagger.Binds
	@Singleton
	@NotNull
	public abstract CollectorFactory bindCollectorFactory(@NotNull IpcCollectors ipcCollectors);

	@dagger.Binds
	@Singleton
	@NotNull
	public abstract ConsumersMap bindConsumersMap(@NotNull ConsumerRegistry consumerRegistry);

	@dagger.Binds
	@NotNull
	public abstract SubscriptionController bindSubscriptionController(@NotNull DeviceInfoSource deviceInfoSource);
}
