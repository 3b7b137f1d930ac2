package app.coroutines;

import kotlinx.coroutines.k1_2;
import kotlinx.coroutines.n0_2;

import org.jetbrains.annotations.NotNull;

public final class DispatcherProvider {
    @NotNull
    public static final DispatcherProvider INSTANCE = new DispatcherProvider();

    private DispatcherProvider() {}

    @NotNull
    public final n0_2 mainDispatcher() {
        return k1_2.c();
    }
}
