/*
 * Dagger factory that builds a DataStore from the XTSApplication supplied by the injected
 * provider. get() resolves the provider on every call and passes the result to provideStore, which
 * constructs a new DataStore each time. create wraps a provider, while provideStore can be called
 * directly without one.
 */
package app.datasource.factory;

import app.application.XTSApplication;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataSourceStoreFactory implements Factory<DataStore> {

  public final Provider<XTSApplication> repositoryProvider;

  public DataSourceStoreFactory(Provider<XTSApplication> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DataStore get() {
    return provideStore(repositoryProvider.get());
  }

  public static DataSourceStoreFactory create(
      Provider<XTSApplication> repositoryProvider) {
    return new DataSourceStoreFactory(repositoryProvider);
  }

  public static DataStore provideStore(
      XTSApplication repository) {
    return new DataStore(repository);
  }
}
