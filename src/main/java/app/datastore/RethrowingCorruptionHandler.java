package app.datastore;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Does not try to recover from corruption; the exception is always rethrown.
public final class RethrowingCorruptionHandler<T> implements CorruptionHandler<T> {

    @Nullable
    @Override
    public Object handleCorruption(@NotNull CorruptionException corruptionException,
                                   @NotNull Continuation<? super T> continuation) {
        throw RethrowingCorruptionHandler.<RuntimeException>rethrow(corruptionException);
    }

    // The interface is Kotlin and declares no checked exceptions, so the IOException is thrown unchecked.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
