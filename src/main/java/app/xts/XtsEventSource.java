package app.xts;

import kotlinx.coroutines.flow.n0_2;
import kotlinx.coroutines.n2_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XtsEventSource {

    /**
     * The return value may be null, so callers must check it before use.
     */
    @Nullable
    n2_2 subscribeTo(@NotNull String event);

    @NotNull
    n0_2<String> getEvents();
}
