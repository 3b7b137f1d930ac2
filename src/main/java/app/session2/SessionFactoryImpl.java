/*
 * Connects the injected factory interface to ConsumerHandlerFactory. create passes the consumer
 * straight through, so each call yields whatever createHandler returns for it.
 */
package app.session2;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

import net.quaritor.ixlavex.ipc.model.Consumer;

import app.ipc.factory.ConsumerHandler;
import app.ipc.factory.ConsumerHandlerFactory;

/**
 * Generated implementation of {@link SessionFactory} that delegates
 * handler creation to a {@link ConsumerHandlerFactory}.
 */
@DaggerGenerated
public final class SessionFactoryImpl implements SessionFactory {
  public final ConsumerHandlerFactory delegate;

  public SessionFactoryImpl(ConsumerHandlerFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public ConsumerHandler create(Consumer consumer) {
    return delegate.createHandler(consumer);
  }

  /**
   * InstanceFactory wraps a single SessionFactoryImpl, so every get() on the returned provider
   * gives that same instance, bound to this delegate.
   */
  public static Provider<SessionFactory> createProvider(ConsumerHandlerFactory delegate) {
    return InstanceFactory.create(new SessionFactoryImpl(delegate));
  }
}
