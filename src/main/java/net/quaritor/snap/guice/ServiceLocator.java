/*
 * Lazily builds one Guice injector from AppGuiceModule using a statically held Context and hands
 * out services by class. setContext must run before the first getInstance or getService. Until
 * then no locator exists, and getService returns a plain Object instead of the requested type.
 */
package net.quaritor.snap.guice;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.inject.Guice;
import com.google.inject.Injector;

public final class ServiceLocator {

    private static ServiceLocator instance;
    private final Injector injector;
    private static Context context;

    private ServiceLocator() {
        // Reads the static context once, so a later setContext does not reach this injector.
        injector = Guice.createInjector(new AppGuiceModule(context));
    }

    public static Object getService(Class requestedClass) {
        Object object = new Object();

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        if (serviceLocator != null) {
            Injector injector = serviceLocator.getInjector();
            if (injector != null) {
                object = injector.getInstance(requestedClass);
            }
        }

        return object;
    }

    public synchronized static
    @NonNull
    ServiceLocator getInstance() {
        if (instance == null && context != null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public static void setContext(Context context) {
        ServiceLocator.context = context;
    }

    public Injector getInjector() {
        return injector;
    }
}
