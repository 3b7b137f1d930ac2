/*
 * Dagger factory that builds a DeviceInfoSource from an XTSApplication and a ConsumersMap. get()
 * resolves both providers on each call, in that order, and hands them to provideSync, which
 * constructs a new DeviceInfoSource every time.
 */
package app.datasource.factory;

import app.application.XTSApplication;

import app.api.ConsumersMap;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataSourceSyncFactory implements Factory<DeviceInfoSource> {
  public final Provider<XTSApplication> repositoryProvider;

  public final Provider<ConsumersMap> sessionProvider;

  public DataSourceSyncFactory(Provider<XTSApplication> repositoryProvider,
      Provider<ConsumersMap> sessionProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public DeviceInfoSource get() {
    return provideSync(repositoryProvider.get(), sessionProvider.get());
  }

  public static DataSourceSyncFactory create(Provider<XTSApplication> repositoryProvider,
      Provider<ConsumersMap> sessionProvider) {
    return new DataSourceSyncFactory(repositoryProvider, sessionProvider);
  }

  /**
   * Performs the same construction as get() from already-resolved instances, so it can be called
   * without providers.
   */
  public static DeviceInfoSource provideSync(XTSApplication repository,
      ConsumersMap session) {
    return new DeviceInfoSource(repository, session);
  }
}
