/*
 * Static factory for the Context binding: it passes the application to the module and returns what
 * provideContext gives; the private constructor forbids instances.
 */
package norvolin;

import android.content.Context;

import app.application.XTSApplication;
import dagger.internal.DaggerGenerated;

/**
 * Dagger factory of AppModule.provideContext.
 */
@DaggerGenerated
public final class AppContextProvider {
  private AppContextProvider() {
  }

  public static Context provideContext(AppModule module, XTSApplication app) {
    return module.provideContext(app);
  }
}
