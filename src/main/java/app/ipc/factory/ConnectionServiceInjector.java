/*
 * Members injector that fills nine fields of a ConnectionService instance from Providers given at
 * construction. injectMembers calls each provider and assigns the result straight to the matching
 * field. The static inject methods each set one field from a value the caller supplies, for code
 * that injects fields one at a time. Because these assignments are made from another package,
 * every injected ConnectionService field must be public.
 */
package app.ipc.factory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import net.quaritor.ixlavex.ipc.services.ConnectionService;

import app.application.XTSApplication;
import app.collectors.CollectorFactory;
import app.compat.PackageManagerCompat;
import app.compat.XtsActionInfo;
import app.session2.SessionFactory;
import app.api.ConsumersMap;
import app.api.SubscriptionController;
import app.xts.FingerprintSource;
import app.xts.IpcChannel;

/**
 * Dagger members injector for ConnectionService.
 */
@DaggerGenerated
@QualifierMetadata
public final class ConnectionServiceInjector implements MembersInjector<ConnectionService> {
    /**
     * One provider per injected field. The fields are final and set only in the constructor, so
     * the same providers serve every injection done by this injector.
     */
    public final Provider<XTSApplication> xtsApplicationProvider;
    public final Provider<SubscriptionController> subscriptionControllerProvider;
    public final Provider<ConsumersMap> consumersMapProvider;
    public final Provider<FingerprintSource> fingerprintSourceProvider;
    public final Provider<IpcChannel> ipcChannelProvider;
    public final Provider<CollectorFactory> collectorFactoryProvider;
    public final Provider<PackageManagerCompat> packageManagerCompatProvider;
    public final Provider<SessionFactory> sessionFactoryProvider;
    public final Provider<XtsActionInfo> xtsActionInfoProvider;

    public ConnectionServiceInjector(Provider<XTSApplication> xtsApplicationProvider, Provider<SubscriptionController> subscriptionControllerProvider, Provider<ConsumersMap> consumersMapProvider, Provider<FingerprintSource> fingerprintSourceProvider, Provider<IpcChannel> ipcChannelProvider, Provider<CollectorFactory> collectorFactoryProvider, Provider<PackageManagerCompat> packageManagerCompatProvider, Provider<SessionFactory> sessionFactoryProvider, Provider<XtsActionInfo> xtsActionInfoProvider) {
        // The providers are stored as given, with no null checks; a null provider only fails
        // later, when injectMembers calls get on it.
        this.xtsApplicationProvider = xtsApplicationProvider;
        this.subscriptionControllerProvider = subscriptionControllerProvider;
        this.consumersMapProvider = consumersMapProvider;
        this.fingerprintSourceProvider = fingerprintSourceProvider;
        this.ipcChannelProvider = ipcChannelProvider;
        this.collectorFactoryProvider = collectorFactoryProvider;
        this.packageManagerCompatProvider = packageManagerCompatProvider;
        this.sessionFactoryProvider = sessionFactoryProvider;
        this.xtsActionInfoProvider = xtsActionInfoProvider;
    }

    @Override
    public void injectMembers(ConnectionService instance) {
        // Each call invokes get on all nine providers in this fixed order, so whether a field
        // receives a new or a shared object depends on the scope of that provider's binding, not
        // on this class. If a provider throws, the fields before it are already assigned and the
        // ones after it are left untouched.
        instance.xtsApplication = xtsApplicationProvider.get();
        instance.subscriptionController = subscriptionControllerProvider.get();
        instance.consumersMap = consumersMapProvider.get();
        instance.fingerprintSource = fingerprintSourceProvider.get();
        instance.ipcChannel = ipcChannelProvider.get();
        instance.collectorFactory = collectorFactoryProvider.get();
        instance.packageManagerCompat = packageManagerCompatProvider.get();
        instance.sessionFactory = sessionFactoryProvider.get();
        instance.xtsActionInfo = xtsActionInfoProvider.get();
    }

    /**
     * Static factory that only calls the constructor with the same nine providers.
     */
    public static MembersInjector<ConnectionService> create(Provider<XTSApplication> xtsApplicationProvider, Provider<SubscriptionController> subscriptionControllerProvider, Provider<ConsumersMap> consumersMapProvider, Provider<FingerprintSource> fingerprintSourceProvider, Provider<IpcChannel> ipcChannelProvider, Provider<CollectorFactory> collectorFactoryProvider, Provider<PackageManagerCompat> packageManagerCompatProvider, Provider<SessionFactory> sessionFactoryProvider, Provider<XtsActionInfo> xtsActionInfoProvider) {
        return new ConnectionServiceInjector(xtsApplicationProvider, subscriptionControllerProvider, consumersMapProvider, fingerprintSourceProvider, ipcChannelProvider, collectorFactoryProvider, packageManagerCompatProvider, sessionFactoryProvider, xtsActionInfoProvider);
    }

    /**
     * The annotation names the exact field this method writes. Like the other static inject
     * methods, it assigns the given value directly without using any provider.
     */
    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.collectorFactory")
    public static void injectCollectorFactory(ConnectionService instance, CollectorFactory collectorFactory) {
        instance.collectorFactory = collectorFactory;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.packageManagerCompat")
    public static void injectPackageManagerCompat(ConnectionService instance, PackageManagerCompat packageManagerCompat) {
        instance.packageManagerCompat = packageManagerCompat;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.xtsActionInfo")
    public static void injectXtsActionInfo(ConnectionService instance, XtsActionInfo xtsActionInfo) {
        instance.xtsActionInfo = xtsActionInfo;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.fingerprintSource")
    public static void injectFingerprintSource(ConnectionService instance, FingerprintSource fingerprintSource) {
        instance.fingerprintSource = fingerprintSource;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.ipcChannel")
    public static void injectIpcChannel(ConnectionService instance, IpcChannel ipcChannel) {
        instance.ipcChannel = ipcChannel;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.sessionFactory")
    public static void injectSessionFactory(ConnectionService instance, SessionFactory sessionFactory) {
        instance.sessionFactory = sessionFactory;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.consumersMap")
    public static void injectConsumersMap(ConnectionService instance, ConsumersMap consumersMap) {
        instance.consumersMap = consumersMap;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.subscriptionController")
    public static void injectSubscriptionController(ConnectionService instance, SubscriptionController subscriptionController) {
        instance.subscriptionController = subscriptionController;
    }

    /**
     * Last of the nine single-field setters. Together they cover the same fields as injectMembers,
     * so calling all nine with given values leaves the same state as one injectMembers call whose
     * providers return those values.
     */
    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.xtsApplication")
    public static void injectXtsApplication(ConnectionService instance, XTSApplication xtsApplication) {
        instance.xtsApplication = xtsApplication;
    }
}
