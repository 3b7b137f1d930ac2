package net.quaritor.snap.guice;

import com.google.inject.Injector;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the app's injector built anew for the running test's Application. ServiceLocator
 * keeps the first injector it builds, which in a test run belongs to an earlier test's Application.
 */
public final class FreshInjector {

    private FreshInjector() {
    }

    public static Injector build() {
        try {
            java.lang.reflect.Field built = ServiceLocator.class.getDeclaredField("instance");
            built.setAccessible(true);
            built.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ServiceLocator.setContext(RuntimeEnvironment.getApplication());
        return ServiceLocator.getInstance().getInjector();
    }
}
