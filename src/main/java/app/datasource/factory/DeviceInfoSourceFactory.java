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
public final class DeviceInfoSourceFactory implements Factory<DeviceInfoSource> {
  public final Provider<XTSApplication> appProvider;

  public final Provider<ConsumersMap> consumersMapProvider;

  public DeviceInfoSourceFactory(Provider<XTSApplication> appProvider,
      Provider<ConsumersMap> consumersMapProvider) {
    this.appProvider = appProvider;
    this.consumersMapProvider = consumersMapProvider;
  }

  @Override
  public DeviceInfoSource get() {
    return provideSync(appProvider.get(), consumersMapProvider.get());
  }

  public static DeviceInfoSourceFactory create(Provider<XTSApplication> appProvider,
      Provider<ConsumersMap> consumersMapProvider) {
    return new DeviceInfoSourceFactory(appProvider, consumersMapProvider);
  }

  public static DeviceInfoSource provideSync(XTSApplication app,
      ConsumersMap consumersMap) {
    return new DeviceInfoSource(app, consumersMap);
  }
}
