/*
 * Hands out the main-thread coroutine dispatcher from kotlinx Dispatchers.
 */
package app.coroutines;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public final class DispatcherProvider {
    @NotNull
    public static final DispatcherProvider INSTANCE = new DispatcherProvider();

    private DispatcherProvider() {}

    /**
     * The method is static, so callers need not go through INSTANCE, and each call reads
     * Dispatchers.getMain() again.
     */
    @NotNull
    public static MainCoroutineDispatcher mainDispatcher() {
        return Dispatchers.getMain();
    }
}
