/*
 * Implements Dagger's MembersInjector for ConnectionService by holding one Provider for each
 * dependency field. injectMembers calls get on each of the nine providers and assigns the results
 * in declaration order. Every injection therefore asks the providers again, and whether instances
 * are shared depends on how each one is bound. The static create method builds the injector, and
 * each static inject method sets one field from a value passed in. The fields are assigned
 * directly from another package, so in ConnectionService they must be public.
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

@DaggerGenerated
@QualifierMetadata
public final class ConnectionServiceInjector implements MembersInjector<ConnectionService> {
    /**
     * Each provider is public and final and is set once by the constructor. Names follow the
     * target field rather than the type.
     */
    public final Provider<XTSApplication> xtsApplicationProvider;
    public final Provider<SubscriptionController> subscriptionControllerProvider;
    public final Provider<ConsumersMap> consumersMapProvider;
    /**
     * Supplies the FingerprintSource that is assigned to the field caller.
     */
    public final Provider<FingerprintSource> callerProvider;
    /**
     * Supplies the IpcChannel that is assigned to the field consumerLife.
     */
    public final Provider<IpcChannel> consumerLifeProvider;
    public final Provider<CollectorFactory> collectorFactoryProvider;
    public final Provider<PackageManagerCompat> packageManagerCompatProvider;
    /**
     * Supplies the SessionFactory that is assigned to the field deathRecipientFactory.
     */
    public final Provider<SessionFactory> deathRecipientFactoryProvider;
    public final Provider<XtsActionInfo> xtsActionInfoProvider;

    /**
     * Arguments are stored exactly as given; create passes them in this same order.
     */
    public ConnectionServiceInjector(Provider<XTSApplication> xtsApplicationProvider, Provider<SubscriptionController> subscriptionControllerProvider, Provider<ConsumersMap> consumersMapProvider, Provider<FingerprintSource> callerProvider, Provider<IpcChannel> consumerLifeProvider, Provider<CollectorFactory> collectorFactoryProvider, Provider<PackageManagerCompat> packageManagerCompatProvider, Provider<SessionFactory> deathRecipientFactoryProvider, Provider<XtsActionInfo> xtsActionInfoProvider) {
        this.xtsApplicationProvider = xtsApplicationProvider;
        this.subscriptionControllerProvider = subscriptionControllerProvider;
        this.consumersMapProvider = consumersMapProvider;
        this.callerProvider = callerProvider;
        this.consumerLifeProvider = consumerLifeProvider;
        this.collectorFactoryProvider = collectorFactoryProvider;
        this.packageManagerCompatProvider = packageManagerCompatProvider;
        this.deathRecipientFactoryProvider = deathRecipientFactoryProvider;
        this.xtsActionInfoProvider = xtsActionInfoProvider;
    }

    @Override
    public void injectMembers(ConnectionService instance) {
        // get is called once per provider per injection, so an unscoped binding gives each
        // ConnectionService its own instance.
        instance.xtsApplication = xtsApplicationProvider.get();
        instance.subscriptionController = subscriptionControllerProvider.get();
        instance.consumersMap = consumersMapProvider.get();
        instance.caller = callerProvider.get();
        instance.consumerLife = consumerLifeProvider.get();
        instance.collectorFactory = collectorFactoryProvider.get();
        instance.packageManagerCompat = packageManagerCompatProvider.get();
        instance.deathRecipientFactory = deathRecipientFactoryProvider.get();
        instance.xtsActionInfo = xtsActionInfoProvider.get();
    }

    /**
     * Does the same as the constructor but returns the injector typed as a MembersInjector.
     */
    public static MembersInjector<ConnectionService> create(Provider<XTSApplication> xtsApplicationProvider, Provider<SubscriptionController> subscriptionControllerProvider, Provider<ConsumersMap> consumersMapProvider, Provider<FingerprintSource> callerProvider, Provider<IpcChannel> consumerLifeProvider, Provider<CollectorFactory> collectorFactoryProvider, Provider<PackageManagerCompat> packageManagerCompatProvider, Provider<SessionFactory> deathRecipientFactoryProvider, Provider<XtsActionInfo> xtsActionInfoProvider) {
        return new ConnectionServiceInjector(xtsApplicationProvider, subscriptionControllerProvider, consumersMapProvider, callerProvider, consumerLifeProvider, collectorFactoryProvider, packageManagerCompatProvider, deathRecipientFactoryProvider, xtsActionInfoProvider);
    }

    /**
     * The annotation records the fully qualified name of the field this method writes.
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

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.caller")
    public static void injectCaller(ConnectionService instance, FingerprintSource caller) {
        instance.caller = caller;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.consumerLife")
    public static void injectConsumerLife(ConnectionService instance, IpcChannel consumerLife) {
        instance.consumerLife = consumerLife;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.deathRecipientFactory")
    public static void injectDeathRecipientFactory(ConnectionService instance, SessionFactory deathRecipientFactory) {
        instance.deathRecipientFactory = deathRecipientFactory;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.consumersMap")
    public static void injectConsumersMap(ConnectionService instance, ConsumersMap consumersMap) {
        instance.consumersMap = consumersMap;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.subscriptionController")
    public static void injectSubscriptionController(ConnectionService instance, SubscriptionController subscriptionController) {
        instance.subscriptionController = subscriptionController;
    }

    @InjectedFieldSignature("net.quaritor.ixlavex.ipc.services.ConnectionService.xtsApplication")
    public static void injectXtsApplication(ConnectionService instance, XTSApplication xtsApplication) {
        instance.xtsApplication = xtsApplication;
    }
}
