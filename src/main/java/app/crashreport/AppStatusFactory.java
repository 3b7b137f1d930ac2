/*
 * Dagger factory for AppStatus. Each get() takes the current XTSApplication from its provider and
 * builds a new AppStatus around it.
 */
package app.crashreport;

import app.application.XTSApplication;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of AppStatus.
 */
@DaggerGenerated
public final class AppStatusFactory implements Factory<AppStatus> {
  private final Provider<XTSApplication> appProvider;

  public AppStatusFactory(Provider<XTSApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public AppStatus get() {
    return new AppStatus(appProvider.get());
  }
}
