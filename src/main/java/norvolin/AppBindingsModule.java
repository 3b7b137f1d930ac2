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

/**
 * Each method maps an interface to its implementation. Only bindXtsEventSource is marked
 * Singleton, so the other bindings are unscoped here.
 */
@Module
public abstract class AppBindingsModule
{
	/**
	 * AppComponentImpl.xtsEventSource serves this binding from the shared crashReporterProvider.
	 */
	@dagger.Binds
	@Singleton
	@NotNull
	public abstract XtsEventSource bindXtsEventSource(@NotNull CrashReporter crashReporter);

	@dagger.Binds
	@NotNull
	public abstract XtsMessenger bindXtsMessenger(@NotNull TransmissionController transmissionController);

	@dagger.Binds
	@NotNull
	public abstract TimeProvider bindTimeProvider(@NotNull XtsActionInfo xtsActionInfo);

	@dagger.Binds
	@NotNull
	public abstract IpcChannel bindIpcChannel(@NotNull ConsumerEventNotifier consumerEventNotifier);

	@dagger.Binds
	@NotNull
	public abstract FingerprintSource bindFingerprintSource(@NotNull CallerInfo callerInfo);

	@dagger.Binds
	@NotNull
	public abstract XtsClient bindXtsClient(@NotNull ConnectionController connectionController);
}
