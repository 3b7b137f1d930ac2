/*
 * Exposes incoming events as a SharedFlow of strings; subscribeTo returns a coroutine Job, or
 * null, for one event name.
 */
package app.xts;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.SharedFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XtsEventSource {

    @Nullable
    Job subscribeTo(@NotNull String event);

    @NotNull
    SharedFlow<String> getEvents();
}
