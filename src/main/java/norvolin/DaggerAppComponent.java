package norvolin;

import app.handlers.RequestCollectorProvider;
import app.handlers.InfoCollectorProvider;
import app.handlers.SchemaCollectorProvider;
import app.handlers.EventCollectorProvider;

import android.content.Context;

import app.collectors.CollectorFactory;
import app.collectors.IpcCollectors;
import app.collectors.IpcCollectorsFactory;
import app.collectors.RequestCollectorFactory;
import app.collectors.RequestCollectorFactoryImpl;
import app.collectors.EventCollectorFactoryImpl;
import app.collectors.EventCollectorFactory;
import app.collectors.SchemaCollectorFactoryImpl;
import app.collectors.SchemaCollectorFactory;
import app.collectors.InfoCollectorFactory;
import app.collectors.InfoCollectorFactoryImpl;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.ixlavex.ipc.services.ConnectionService;
import net.quaritor.ixlavex.transform.feature.FeatureTransform;

import app.application.XTSApplication;
import app.application.XTSApplicationFactory;
import app.crashreport.ZipUtils;
import app.crashreport.ZipUtilsFactory;
import app.crashreport.CrashReporter;
import app.crashreport.CrashReporterFactory;
import app.crashreport.McUtils;
import app.crashreport.McUtilsFactory;
import app.datasource.factory.ConsumerRegistry;
import app.datasource.factory.DataStoreFactory;
import app.datasource.factory.DeviceInfoSourceFactory;
import app.datasource.factory.DataStore;
import app.datasource.factory.DeviceInfoSource;
import app.datasource.factory.ConsumerRegistryFactory;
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

/**
 * Entry point for the component; create() uses a default AppModule, while builder() lets a caller
 * supply one.
 */
@dagger.internal.DaggerGenerated
public final class DaggerAppComponent
{
	public static final class Builder
	{
		public AppModule appModule;

		public Builder module(AppModule appModule)
		{
			// A later call replaces the module set by an earlier one.
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}

		public AppComponent build()
		{
			// Falls back to a default module, so build works even when module was never called.
			if (this.appModule == null)
			{
				this.appModule = new AppModule();
			}
			return new AppComponentImpl(appModule);
		}
	}

	public static final class AppComponentImpl implements AppComponent
	{
		public final AppComponentImpl self = this;

		public final AppModule appModule;
		public Provider<XTSApplication> xtsApplicationProvider;


		public Provider<ConsumerRegistry> consumerRegistryProvider;
		public Provider<DataStore> dataStoreProvider;
		public RequestCollectorProvider requestCollectorProvider;
		public Provider<RequestCollectorFactory> requestCollectorFactoryProvider;
		public InfoCollectorProvider infoCollectorProvider;
		public Provider<InfoCollectorFactory> infoCollectorFactoryProvider;
		public SchemaCollectorProvider schemaCollectorProvider;
		public Provider<SchemaCollectorFactory> schemaCollectorFactoryProvider;
		public EventCollectorProvider eventCollectorProvider;
		public Provider<EventCollectorFactory> eventCollectorFactoryProvider;
		public Provider<IpcCollectors> ipcCollectorsProvider;
		public Provider<CollectorFactory> collectorFactoryProvider;
		public Provider<DeviceInfoSource> deviceInfoProvider;
		public Provider<ConsumerEventNotifier> notifierProvider;
		public ConsumerHandlerFactory consumerHandlerFactory;
		public Provider<SessionFactory> sessionFactoryProvider;
		public Provider<XtsActionInfo> xtsActionInfoProvider;
		public Provider<ZipUtils> zipUtilsProvider;
		public Provider<McUtils> mcUtilsProvider;
		public Provider<CrashReporter> crashReporterProvider;

		/**
		 * Order matters: each provider takes ones assigned above it, so moving a line passes null
		 * into a constructor. Example: ipcCollectorsProvider needs the requestCollectorFactory,
		 * infoCollectorFactory, schemaCollectorFactory and eventCollectorFactory providers.
		 */
		public final void initialize(AppModule appModule)
		{
			this.xtsApplicationProvider = DoubleCheck.provider(XTSApplicationFactory.InstanceHolder.INSTANCE);
			this.consumerRegistryProvider = DoubleCheck.provider(ConsumerRegistryFactory.InstanceHolder.INSTANCE);

			// Kept unwrapped and shared by requestCollectorProvider and eventCollectorProvider.
			dataStoreProvider = new DataStoreFactory(xtsApplicationProvider);

			requestCollectorProvider = new RequestCollectorProvider(xtsApplicationProvider, (Provider) consumerRegistryProvider, dataStoreProvider);
			requestCollectorFactoryProvider = InstanceFactory.create(new RequestCollectorFactoryImpl(requestCollectorProvider));

			infoCollectorProvider = new InfoCollectorProvider(xtsApplicationProvider);
			infoCollectorFactoryProvider = InstanceFactory.create(new InfoCollectorFactoryImpl(infoCollectorProvider));

			schemaCollectorProvider = new SchemaCollectorProvider(xtsApplicationProvider);
			schemaCollectorFactoryProvider = InstanceFactory.create(new SchemaCollectorFactoryImpl(schemaCollectorProvider));

			eventCollectorProvider = new EventCollectorProvider(dataStoreProvider);

			eventCollectorFactoryProvider = InstanceFactory.create(new EventCollectorFactoryImpl(eventCollectorProvider));

			// The cast to h_2 must hold for the object l_2.a returned, or initialize throws
			// ClassCastException.
			ipcCollectorsProvider = new IpcCollectorsFactory(requestCollectorFactoryProvider, infoCollectorFactoryProvider, schemaCollectorFactoryProvider, (dagger.internal.Provider) eventCollectorFactoryProvider);
			collectorFactoryProvider = DoubleCheck.provider((Provider) ipcCollectorsProvider);

			deviceInfoProvider = new DeviceInfoSourceFactory(xtsApplicationProvider, (Provider) consumerRegistryProvider);

			// The raw Provider casts skip generic checks; a type mismatch would show up only when
			// get is called.
			notifierProvider = new ConsumerEventNotifierFactory((Provider) deviceInfoProvider, (Provider) consumerRegistryProvider, xtsApplicationProvider);

			// notifierProvider feeds only this factory; createNotifier builds its own notifier
			// directly.
			consumerHandlerFactory = new ConsumerHandlerFactory((Provider) notifierProvider);

			sessionFactoryProvider = InstanceFactory.create(new SessionFactoryImpl(consumerHandlerFactory));

			xtsActionInfoProvider = DoubleCheck.provider(XtsActionInfoFactory.InstanceHolder.INSTANCE);

			zipUtilsProvider = DoubleCheck.provider(new ZipUtilsFactory(xtsApplicationProvider));

			mcUtilsProvider = DoubleCheck.provider((new McUtilsFactory(xtsApplicationProvider)));

			crashReporterProvider = DoubleCheck.provider((new CrashReporterFactory(xtsApplicationProvider, zipUtilsProvider, (Provider) mcUtilsProvider)));
		}

		public AppComponentImpl(AppModule appModule)
		{
			this.appModule = appModule;
			initialize(appModule);
		}

		@Override
		public IpcConnection ipcConnection()
		{
			// A new IpcConnection with a new ConnectionController is made on every call.
			return new IpcConnection(new ConnectionController(), xtsApplicationProvider.get());
		}

		@Override
		public ConsumersMap consumersMap()
		{
			// This is the same provider that yields ConsumerRegistry, matching the bindConsumersMap
			// binding to ConsumersMap.
			return consumerRegistryProvider.get();
		}

		@Override
		public void injectTransformer(FeatureTransform.Transformer transformer)
		{
			withTransformer(transformer);
		}

		@Override
		public XTSApplication xtsApplication()
		{
			return xtsApplicationProvider.get();
		}

		@Override
		public XtsEventSource xtsEventSource()
		{
			// CrashReporter stands behind XtsEventSource, as bindXtsEventSource declares.
			return crashReporterProvider.get();
		}

		@Override
		public XtsMessenger xtsMessenger()
		{
			// Unscoped: every call builds a new TransmissionController with a new notifier.
			return createTransmissionController();
		}

		@Override
		public PackageManagerCompat packageManagerCompat()
		{
			return new PackageManagerCompat(AppComponentImpl.this.createContext());
		}


		/**
		 * Fills the service in place and returns it. The caller, notifier, subscription controller
		 * and package manager are new on each call; the rest come from shared providers.
		 */
		public final ConnectionService injectConnectionService(ConnectionService connectionService)
		{
			connectionService.xtsApplication = xtsApplicationProvider.get();
			connectionService.subscriptionController = createDeviceInfo();
			connectionService.consumersMap = consumerRegistryProvider.get();
			connectionService.fingerprintSource = AppComponentImpl.this.createCallerInfo();
			connectionService.ipcChannel = AppComponentImpl.this.createNotifier();
			connectionService.collectorFactory = collectorFactoryProvider.get();
			connectionService.packageManagerCompat = new PackageManagerCompat(AppComponentImpl.this.createContext());
			connectionService.sessionFactory = sessionFactoryProvider.get();
			connectionService.xtsActionInfo = xtsActionInfoProvider.get();
			return connectionService;
		}

		public final FeatureTransform.Transformer withTransformer(FeatureTransform.Transformer transformer)
		{
			// Each injected transformer gets its own SchemaBuilder.
			transformer.schemaBuilder = createSchemaBuilder();
			return transformer;

		}

		public final Socket injectSocket(Socket receiver)
		{
			SocketSchemaInjector.injectSchemaBuilder(receiver, AppComponentImpl.this.createSchemaBuilder());
			return receiver;
		}

		public final CallerInfo createCallerInfo()
		{
			return new CallerInfo(AppComponentImpl.this.createContext(), new PackageManagerCompat(createContext()), new PackageInfoCompat());
		}

		public final ConsumerEventNotifier createNotifier()
		{
			return new ConsumerEventNotifier(createDeviceInfo(), consumerRegistryProvider.get(), xtsApplicationProvider.get());
		}

		public final Context createContext()
		{
			// Rebuilt on each call from the module and the current application object.
			return AppContextProvider.provideContext(appModule, xtsApplicationProvider.get());
		}

		public final SchemaBuilder createSchemaBuilder()
		{
			return new SchemaBuilder(xtsApplicationProvider.get());
		}

		public final TransmissionController createTransmissionController()
		{
			return new TransmissionController(consumerRegistryProvider.get(), createNotifier(), collectorFactoryProvider.get());
		}

		public final DeviceInfoSource createDeviceInfo()
		{
			return new DeviceInfoSource(xtsApplicationProvider.get(), consumerRegistryProvider.get());
		}

		@Override
		public void injectReceiver(Socket receiver)
		{
			injectSocket(receiver);
		}

		@Override
		public void injectService(ConnectionService connectionService)
		{
			injectConnectionService(connectionService);
		}

		@Override
		public TimeProvider timeProvider()
		{
			// XtsActionInfo serves as TimeProvider, per bindTimeProvider.
			return xtsActionInfoProvider.get();
		}
	}

	public static AppComponent create()
	{
		return builder().build();
	}

	public static Builder builder()
	{
		return new Builder();
	}

}
