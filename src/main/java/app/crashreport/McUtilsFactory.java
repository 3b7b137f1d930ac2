package app.crashreport;

import app.application.XTSApplication;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of McUtils.
 */
@DaggerGenerated
public final class McUtilsFactory implements Factory<McUtils> {
  private final Provider<XTSApplication> appProvider;

  public McUtilsFactory(Provider<XTSApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public McUtils get() {
    return new McUtils(appProvider.get());
  }
}
