package app.crashreport;

import app.application.XTSApplication;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of CrashReporter.
 */
@DaggerGenerated
public final class CrashReporterFactory implements Factory<CrashReporter> {
  private final Provider<XTSApplication> appProvider;
  private final Provider<ZipUtils> zipUtilsProvider;
  private final Provider<McUtils> mcUtilsProvider;

  public CrashReporterFactory(Provider<XTSApplication> appProvider, Provider<ZipUtils> zipUtilsProvider,
      Provider<McUtils> mcUtilsProvider) {
    this.appProvider = appProvider;
    this.zipUtilsProvider = zipUtilsProvider;
    this.mcUtilsProvider = mcUtilsProvider;
  }

  @Override
  public CrashReporter get() {
    return new CrashReporter(appProvider.get(), zipUtilsProvider.get(), mcUtilsProvider.get());
  }
}
