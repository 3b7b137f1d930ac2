package app.xts;

import android.content.Context;

import app.ipc.IpcProxy;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XtsClient {

    boolean connect(@NotNull Context context, @NotNull String serviceId, @NotNull XtsConnectionListener listener, @NotNull XtsService api);

    void release();

    @Nullable
    IpcProxy getConnectionStatus();

    void setResponseListener(@Nullable XtsResponseListener listener);

    @NotNull
    String getUniqueId();

    /**
     * This uses the Kotlin suspend signature. The Boolean result arrives through fc, or is
     * returned directly when no suspension occurs.
     */
    @Nullable
    Object checkConnection(@NotNull Context context, @NotNull String serviceId, @NotNull Continuation<? super Boolean> fc);
}
