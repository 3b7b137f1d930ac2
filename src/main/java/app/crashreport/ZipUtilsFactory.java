package app.crashreport;

import app.application.XTSApplication;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of ZipUtils.
 */
@DaggerGenerated
public final class ZipUtilsFactory implements Factory<ZipUtils> {
  private final Provider<XTSApplication> appProvider;

  public ZipUtilsFactory(Provider<XTSApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public ZipUtils get() {
    return new ZipUtils(appProvider.get());
  }
}
