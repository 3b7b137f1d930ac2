/*
 * Adapters that accept a java.time.Duration and forward to the kotlinx.coroutines delay, timeout,
 * select-timeout, sample and debounce functions, which take milliseconds. Each one converts
 * through toDelayMillis first, so all share its rounding: zero or negative becomes 0, up to 1 ms
 * becomes 1, and larger values truncate to whole milliseconds. The methods taking a Continuation
 * follow Kotlin's suspend calling convention and may return COROUTINE_SUSPENDED.
 */
package app.timeout;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.FlowPreview;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.selects.OnTimeoutKt;
import kotlinx.coroutines.selects.SelectBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeoutKt {
   // Non-positive durations give 0, anything up to one millisecond gives 1, values beyond Long.MAX_VALUE millis are clamped.
   private static final long toDelayMillis(Duration duration) {
      if (duration.compareTo(Duration.ZERO) <= 0) {
         return 0L;
      } else if (duration.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
         return 1L;
      } else {
         // 9223372036854775 s plus 807000000 ns is Long.MAX_VALUE milliseconds, the point past
         // which toMillis would throw on overflow, so anything at or beyond it saturates. Below
         // it, 2500 µs gives 2 because toMillis drops the remainder.
         return duration.getSeconds() < 9223372036854775L || duration.getSeconds() == 9223372036854775L && duration.getNano() < 807000000 ? duration.toMillis() : Long.MAX_VALUE;
      }
   }

   @Nullable
   public static final Object delay(@NotNull Duration duration, @NotNull Continuation<? super Unit> completion) {
      Object result = DelayKt.delay(toDelayMillis(duration), completion);
      // Passes the callee's result through only when it is COROUTINE_SUSPENDED; any other result becomes
      // Unit.INSTANCE.
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }

   @Nullable
   public static final <T> Object withTimeout(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
      // A zero or negative Duration arrives as 0 ms, for which the library times out at once;
      // withTimeoutOrNull below then yields null.
      return kotlinx.coroutines.TimeoutKt.withTimeout(toDelayMillis(duration), block, completion);
   }

   @Nullable
   public static final <T> Object withTimeoutOrNull(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
      return kotlinx.coroutines.TimeoutKt.withTimeoutOrNull(toDelayMillis(duration), block, completion);
   }

   public static final <R> void onTimeout(@NotNull SelectBuilder<? super R> select, @NotNull Duration duration, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block) {
      OnTimeoutKt.onTimeout(select, toDelayMillis(duration), block);
   }

   @FlowPreview
   @NotNull
   public static final <T> Flow<T> sample(@NotNull Flow<? extends T> flow, @NotNull Duration duration) {
      // A zero or negative Duration reaches FlowKt.sample as 0, which it rejects as a non-positive
      // period.
      return FlowKt.sample(flow, toDelayMillis(duration));
   }

   @FlowPreview
   @NotNull
   public static final <T> Flow<T> debounce(@NotNull Flow<? extends T> flow, @NotNull Duration timeout) {
      // Non-positive timeouts arrive as 0, so debounce returns the flow unchanged rather than
      // failing on a negative value.
      return FlowKt.debounce(flow, toDelayMillis(timeout));
   }
}
