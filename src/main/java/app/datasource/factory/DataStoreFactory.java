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
public final class DataStoreFactory implements Factory<DataStore> {

  public final Provider<XTSApplication> appProvider;

  public DataStoreFactory(Provider<XTSApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public DataStore get() {
    return provideStore(appProvider.get());
  }

  public static DataStoreFactory create(
      Provider<XTSApplication> appProvider) {
    return new DataStoreFactory(appProvider);
  }

  public static DataStore provideStore(
      XTSApplication app) {
    return new DataStore(app);
  }
}
