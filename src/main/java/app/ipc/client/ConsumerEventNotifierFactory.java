/*
 * Dagger factory that builds a ConsumerEventNotifier from three providers, passing the
 * subscription controller, consumer map and application in the order its constructor takes them.
 */
package app.ipc.client;

import app.api.ConsumersMap;
import app.api.SubscriptionController;
import app.application.XTSApplication;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import ipc.client.ConsumerEventNotifier;

import javax.inject.Provider;

/**
 * Dagger factory of ConsumerEventNotifier.
 */
@DaggerGenerated
public final class ConsumerEventNotifierFactory implements Factory<ConsumerEventNotifier> {
  /**
   * The providers are stored instead of instances, so no dependency is resolved until get runs.
   */
  private final Provider<SubscriptionController> subscriptionControllerProvider;
  private final Provider<ConsumersMap> consumersMapProvider;
  private final Provider<XTSApplication> xtsApplicationProvider;

  public ConsumerEventNotifierFactory(Provider<SubscriptionController> subscriptionControllerProvider,
      Provider<ConsumersMap> consumersMapProvider, Provider<XTSApplication> xtsApplicationProvider) {
    this.subscriptionControllerProvider = subscriptionControllerProvider;
    this.consumersMapProvider = consumersMapProvider;
    this.xtsApplicationProvider = xtsApplicationProvider;
  }

  @Override
  public ConsumerEventNotifier get() {
    // Each call builds a new notifier and asks every provider again; whether the dependencies are
    // shared depends on how those providers are scoped.
    return new ConsumerEventNotifier(subscriptionControllerProvider.get(), consumersMapProvider.get(), xtsApplicationProvider.get());
  }
}
