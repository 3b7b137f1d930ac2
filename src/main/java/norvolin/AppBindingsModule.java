/*
 * Tells Dagger which concrete class to hand out for each interface the app asks for, with no
 * construction code of its own. Each method maps its parameter type onto its return type, for
 * example a CrashReporter served wherever an XtsEventSource is needed. AppComponent lists this
 * module, and the generated component turns these mappings into providers.
 */
package norvolin;

import dagger.Module;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import app.crashreport.CrashReporter;
import ipc.client.CallerInfo;
import ipc.client.ConnectionController;
import ipc.client.ConsumerEventNotifier;
import ipc.client.TransmissionController;
import app.xts.FingerprintSource;
import app.xts.IpcChannel;
import app.xts.XtsClient;
import app.xts.XtsEventSource;
import app.xts.XtsMessenger;
import app.compat.XtsActionInfo;
import app.api.TimeProvider;

@Module
public abstract class AppBindingsModule
{
	/**
	 * The only scoped binding here, so every XtsEventSource request within one component shares
	 * one CrashReporter.
	 */
	@dagger.Binds
	@Singleton
	@NotNull
	public abstract XtsEventSource bindTunnelController(@NotNull CrashReporter tunnelController);

	@dagger.Binds
	@NotNull
	public abstract XtsMessenger bindConfig(@NotNull TransmissionController config);

	@dagger.Binds
	@NotNull
	public abstract TimeProvider bindTaskRunner(@NotNull XtsActionInfo taskRunner);

	@dagger.Binds
	@NotNull
	public abstract IpcChannel bindNotifier(@NotNull ConsumerEventNotifier monitor);

	@dagger.Binds
	@NotNull
	public abstract FingerprintSource bindMonitor(@NotNull CallerInfo monitor);

	@dagger.Binds
	@NotNull
	public abstract XtsClient bindStatusReporter(@NotNull ConnectionController statusReporter);
}
