package norvolin;

import javax.inject.Singleton;

import net.quaritor.ixlavex.ipc.services.ConnectionService;
import net.quaritor.ixlavex.transform.feature.FeatureTransform;

import org.jetbrains.annotations.NotNull;

import app.application.XTSApplication;
import app.ipc.Socket;
import ipc.client.IpcConnection;
import app.xts.XtsEventSource;
import app.xts.XtsMessenger;
import app.compat.PackageManagerCompat;
import app.api.ConsumersMap;
import app.api.TimeProvider;

/**
 * Combines the three modules under Singleton scope; DaggerAppComponent.AppComponentImpl implements
 * it.
 */
@dagger.Component(modules =
{ AppModule.class, AppBindingsModule.class, PlatformBindingsModule.class })
@Singleton
public interface AppComponent
{
	@NotNull
	TimeProvider timeProvider();

	@NotNull
	IpcConnection ipcConnection();

	@NotNull
	ConsumersMap consumersMap();

	@NotNull
	XTSApplication xtsApplication();

	@NotNull
	XtsEventSource xtsEventSource();

	// Fills the fields of the given service in place; the injector's return value is discarded.
	void injectService(@NotNull ConnectionService service);

	@NotNull
	XtsMessenger xtsMessenger();

	@NotNull
	PackageManagerCompat packageManagerCompat();

	void injectTransformer(@NotNull FeatureTransform.Transformer transformer);

	void injectReceiver(@NotNull Socket receiver);
}
