/*
 * Generated Dagger component that builds the app's object graph. Builder or create() produces an
 * AppComponentImpl, whose constructor runs initialize once to wire every provider in dependency
 * order. Providers wrapped in DoubleCheck hand out one cached instance per component, while the
 * create* helpers and several accessors build new objects on each call from those shared
 * providers. The inject methods copy graph objects into fields of services, transformers and
 * sockets created outside Dagger.
 */
package norvolin;

import app.handlers.TunnelSessionFactory;
import app.handlers.SessionModule;
import app.handlers.StatusModule;
import app.handlers.PollingModule;

import android.content.Context;

import app.collectors.CollectorFactory;
import app.collectors.ConfigStore;
import app.collectors.ConfigStoreImpl;
import app.collectors.Credentials;
import app.collectors.CredentialsFactory;
import app.collectors.ConnectionFactory;
import app.collectors.Connection;
import app.collectors.HostFactory;
import app.collectors.IpcInvoker;
import app.collectors.DeleteAppDataHandler;
import app.collectors.ListDataHandler;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.ixlavex.ipc.services.ConnectionService;
import net.quaritor.ixlavex.transform.feature.FeatureTransform;

import app.application.XTSApplication;
import app.application.XTSApplicationFactory;
import app.crashreport.AppStatus;
import app.crashreport.AppStatusFactory;
import app.crashreport.CrashReporter;
import app.crashreport.CrashReporterFactory;
import app.crashreport.McUtils;
import app.crashreport.RouterFactory;
import app.datasource.factory.ConsumerRegistry;
import app.datasource.factory.DataSourceStoreFactory;
import app.datasource.factory.DataSourceSyncFactory;
import app.datasource.factory.DataStore;
import app.datasource.factory.DeviceInfoSource;
import app.datasource.factory.SimpleObjectFactory;
import app.ipc.Socket;
import app.ipc.SocketSchemaInjector;
import ipc.client.CallerInfo;
import ipc.client.ConnectionController;
import ipc.client.ConsumerEventNotifier;
import app.ipc.client.ConsumerEventNotifierFactory;
import ipc.client.IpcConnection;
import ipc.client.TransmissionController;
import schema.SchemaBuilder;
import app.session2.SessionFactory;
import app.session2.SessionFactoryImpl;
import app.xts.XtsEventSource;
import app.xts.XtsMessenger;
import app.compat.XtsActionInfo;
import app.compat.XtsActionInfoFactory;
import app.ipc.factory.ConsumerHandlerFactory;
import app.compat.PackageInfoCompat;
import app.compat.PackageManagerCompat;
import app.api.ConsumersMap;
import app.api.TimeProvider;

@dagger.internal.DaggerGenerated
public final class DaggerAppComponent
{
	/**
	 * Collects the optional AppModule before building the component.
	 */
	public static final class Builder
	{
		public AppModule appModule;

		/**
		 * Rejects null with a NullPointerException from Preconditions, so a missing module can
		 * only come from never calling this method.
		 */
		public Builder module(AppModule appModule)
		{
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}

		/**
		 * Falls back to a default AppModule when none was set, so builder().build() and create()
		 * behave the same.
		 */
		public AppComponent build()
		{
			if (this.appModule == null)
			{
				this.appModule = new AppModule();
			}
			return new AppComponentImpl(appModule);
		}
	}

	/**
	 * Holds one component's providers, so two built components share no cached singletons.
	 */
	public static final class AppComponentImpl implements AppComponent
	{
		public final AppComponentImpl self = this;

		public final AppModule appModule;
		/**
		 * Cached application object, read by nearly every helper, so it must be set first in
		 * initialize.
		 */
		public Provider<XTSApplication> settingsProvider;


		public Provider<ConsumerRegistry> executorProvider;
		public Provider<DataStore> cryptoProvider;
		public TunnelSessionFactory tunnelSessionFactory;
		public Provider<Credentials> credentialsProvider;
		public SessionModule sessionModule;
		public Provider<DeleteAppDataHandler> sessionTokenProvider;
		public StatusModule statusModule;
		public Provider<IpcInvoker> hostProvider;
		public PollingModule pollingModule;
		public Provider<Connection> connectionProvider;
		public Provider<ConfigStore> configStore;
		public Provider<CollectorFactory> keyStoreProvider;
		public Provider<DeviceInfoSource> deviceInfoProvider;
		public Provider<ConsumerEventNotifier> notifierProvider;
		public ConsumerHandlerFactory pipelineModule;
		public Provider<SessionFactory> transportProvider;
		public Provider<XtsActionInfo> clockProvider;
		public Provider<AppStatus> networkInfoProvider;
		public Provider<McUtils> routerProvider;
		public Provider<CrashReporter> tunnelProvider;

		/**
		 * The order is required because each factory captures provider references when it is
		 * constructed, and one assigned later would still be null when captured. For example,
		 * cryptoProvider must exist before tunnelSessionFactory and pollingModule are built.
		 */
		public final void initialize(AppModule appModule)
		{
			// Both of these are scoped, so every later get() returns the same application and the
			// same registry.
			this.settingsProvider = DoubleCheck.provider(XTSApplicationFactory.InstanceHolder.INSTANCE);
			this.executorProvider = DoubleCheck.provider(SimpleObjectFactory.InstanceHolder.INSTANCE);

			// Left unwrapped, so each get() asks the factory again rather than reusing a cached
			// store.
			cryptoProvider = new DataSourceStoreFactory(settingsProvider);

			// Plain factories like this one are wrapped by InstanceFactory, which returns the same
			// factory object every time, not a cached product.
			tunnelSessionFactory = new TunnelSessionFactory(settingsProvider, (Provider) executorProvider, cryptoProvider);
			credentialsProvider = InstanceFactory.create(new CredentialsFactory(tunnelSessionFactory));

			sessionModule = new SessionModule(settingsProvider);
			sessionTokenProvider = InstanceFactory.create(new ListDataHandler(sessionModule));

			statusModule = new StatusModule(settingsProvider);
			hostProvider = InstanceFactory.create(new HostFactory(statusModule));

			pollingModule = new PollingModule(cryptoProvider);

			connectionProvider = InstanceFactory.create(new ConnectionFactory(pollingModule));

			// The config store combines the four providers built above; wrapping it in DoubleCheck
			// on the next line makes collectorFactory a single shared instance.
			configStore = new ConfigStoreImpl(credentialsProvider, sessionTokenProvider, hostProvider, (dagger.internal.Provider) connectionProvider);
			keyStoreProvider = DoubleCheck.provider((Provider) configStore);

			// Unscoped, like notifierProvider below, so each consumer builds its own instance.
			deviceInfoProvider = new DataSourceSyncFactory(settingsProvider, (Provider) executorProvider);

			notifierProvider = new ConsumerEventNotifierFactory((Provider) deviceInfoProvider, (Provider) executorProvider, settingsProvider);

			pipelineModule = new ConsumerHandlerFactory((Provider) notifierProvider);

			transportProvider = InstanceFactory.create(new SessionFactoryImpl(pipelineModule));

			// Shared clock: timeProvider() and injectConnectionService both read this same cached
			// instance.
			clockProvider = DoubleCheck.provider(XtsActionInfoFactory.InstanceHolder.INSTANCE);

			networkInfoProvider = DoubleCheck.provider(new AppStatusFactory(settingsProvider));

			routerProvider = DoubleCheck.provider((new RouterFactory(settingsProvider)));

			// Built last because it depends on the two scoped providers directly above it.
			tunnelProvider = DoubleCheck.provider((new CrashReporterFactory(settingsProvider, networkInfoProvider, (Provider) routerProvider)));
		}

		/**
		 * Stores the module before initialize runs, since createContext later reads appModule.
		 */
		public AppComponentImpl(AppModule appModule)
		{
			this.appModule = appModule;
			initialize(appModule);
		}

		/**
		 * Builds a new IpcConnection on every call, pairing a fresh ConnectionController with the
		 * shared application.
		 */
		@Override
		public IpcConnection connectivityMonitor()
		{
			return new IpcConnection(new ConnectionController(), settingsProvider.get());
		}

		/**
		 * Returns the single shared registry created in initialize.
		 */
		@Override
		public ConsumersMap taskRunner()
		{
			return executorProvider.get();
		}

		@Override
		public void injectTransformer(FeatureTransform.Transformer transformer)
		{
			withTransformer(transformer);
		}

		@Override
		public XTSApplication settingsStore()
		{
			return settingsProvider.get();
		}

		/**
		 * Returns the scoped CrashReporter, the same object on every call.
		 */
		@Override
		public XtsEventSource vpnController()
		{
			return tunnelProvider.get();
		}

		/**
		 * Returns a new TransmissionController on every call.
		 */
		@Override
		public XtsMessenger monitorFactory()
		{
			return createStatusReporter();
		}

		/**
		 * Builds a fresh PackageManagerCompat around a newly obtained context on every call.
		 */
		@Override
		public PackageManagerCompat tunnelFactory()
		{
			return new PackageManagerCompat(AppComponentImpl.this.createContext());
		}


		/**
		 * Sets nine fields and returns the same object. Cached values come from the scoped
		 * providers, while subscriptionController, caller, consumerLife and packageManagerCompat
		 * are new objects built for this service alone.
		 */
		public final ConnectionService injectConnectionService(ConnectionService connectionService)
		{
			connectionService.xtsApplication = settingsProvider.get();
			connectionService.subscriptionController = createDeviceInfo();
			connectionService.consumersMap = executorProvider.get();
			connectionService.caller = AppComponentImpl.this.createSessionConnector();
			connectionService.consumerLife = AppComponentImpl.this.createNotifier();
			connectionService.collectorFactory = keyStoreProvider.get();
			connectionService.packageManagerCompat = new PackageManagerCompat(AppComponentImpl.this.createContext());
			connectionService.deathRecipientFactory = transportProvider.get();
			connectionService.xtsActionInfo = clockProvider.get();
			return connectionService;
		}

		/**
		 * Gives each transformer its own new SchemaBuilder.
		 */
		public final FeatureTransform.Transformer withTransformer(FeatureTransform.Transformer transformer)
		{
			transformer.schemaBuilder = createReceiverState();
			return transformer;

		}

		/**
		 * Hands a new SchemaBuilder to the socket through SocketSchemaInjector instead of setting
		 * a field directly.
		 */
		public final Socket injectReceiver2(Socket receiver)
		{
			SocketSchemaInjector.injectSchemaBuilder(receiver, AppComponentImpl.this.createReceiverState());
			return receiver;
		}

		/**
		 * Calls createContext twice, once for CallerInfo and once for its PackageManagerCompat.
		 */
		public final CallerInfo createSessionConnector()
		{
			return new CallerInfo(AppComponentImpl.this.createContext(), new PackageManagerCompat(createContext()), new PackageInfoCompat());
		}

		/**
		 * Builds a new notifier each time from a new DeviceInfoSource plus the shared registry and
		 * application.
		 */
		public final ConsumerEventNotifier createNotifier()
		{
			return new ConsumerEventNotifier(createDeviceInfo(), executorProvider.get(), settingsProvider.get());
		}

		/**
		 * Passes the module and the shared application to AppContextProvider, so the result
		 * depends on that helper.
		 */
		public final Context createContext()
		{
			return AppContextProvider.provideContext(appModule, settingsProvider.get());
		}

		public final SchemaBuilder createReceiverState()
		{
			return new SchemaBuilder(settingsProvider.get());
		}

		/**
		 * Mixes shared parts (registry, collector factory) with a fresh notifier built per call.
		 */
		public final TransmissionController createStatusReporter()
		{
			return new TransmissionController(executorProvider.get(), createNotifier(), keyStoreProvider.get());
		}

		/**
		 * Not scoped: every caller receives its own DeviceInfoSource.
		 */
		public final DeviceInfoSource createDeviceInfo()
		{
			return new DeviceInfoSource(settingsProvider.get(), executorProvider.get());
		}

		@Override
		public void injectReceiver(Socket receiver)
		{
			injectReceiver2(receiver);
		}

		@Override
		public void injectService(ConnectionService connectionService)
		{
			injectConnectionService(connectionService);
		}

		@Override
		public TimeProvider timeProvider()
		{
			return clockProvider.get();
		}
	}

	/**
	 * Shorthand for builder().build() with the default AppModule.
	 */
	public static AppComponent create()
	{
		return builder().build();
	}

	public static Builder builder()
	{
		return new Builder();
	}

}
