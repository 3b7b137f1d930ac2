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
public final class DataSourceStoreFactory implements Factory<DataSourceStore> {

  public final Provider<XTSApplication> repositoryProvider;

  public DataSourceStoreFactory(Provider<XTSApplication> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DataSourceStore get() {
    return provideStore(repositoryProvider.get());
  }

  public static DataSourceStoreFactory create(
      Provider<XTSApplication> repositoryProvider) {
    return new DataSourceStoreFactory(repositoryProvider);
  }

  public static DataSourceStore provideStore(
      XTSApplication repository) {
    return new DataSourceStore(repository);
  }
}
