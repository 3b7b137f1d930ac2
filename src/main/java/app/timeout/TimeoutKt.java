package app.timeout;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kotlin.coroutines.f_2;
import kotlin.w2_2;

import kotlinx.coroutines.d1_2;
import kotlinx.coroutines.d2_2;
import kotlinx.coroutines.flow.i_2;
import kotlinx.coroutines.flow.k_2;
import kotlinx.coroutines.s0_2;
import kotlinx.coroutines.z3_2;

import l5.l_2;
import l5.p_2;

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
         // Long.MAX_VALUE milliseconds is 9223372036854775 seconds plus 807 milliseconds, so these
         // bounds are the largest Duration toMillis can convert without throwing
         // ArithmeticException.
         return duration.getSeconds() < 9223372036854775L || duration.getSeconds() == 9223372036854775L && duration.getNano() < 807000000 ? duration.toMillis() : Long.MAX_VALUE;
      }
   }

   /**
    * Every method here converts through toDelayMillis, so all of them share its zero,
    * one-millisecond and clamping rules.
    */
   @Nullable
   public static final Object delay(@NotNull Duration duration, @NotNull f_2<? super w2_2> completion) {
      Object result = d1_2.b(toDelayMillis(duration), completion);
      // Passes the callee's result through only when it equals l(); any other result becomes
      // w2_2.a.
      return result == kotlin.coroutines.intrinsics.b_2.l() ? result : w2_2.a;
   }

   @Nullable
   public static final <T> Object withTimeout(@NotNull Duration duration, @NotNull p_2<? super s0_2, ? super f_2<? super T>, ? extends Object> block, @NotNull f_2<? super T> completion) {
      return z3_2.c(toDelayMillis(duration), block, completion);
   }

   @Nullable
   public static final <T> Object withTimeoutOrNull(@NotNull Duration duration, @NotNull p_2<? super s0_2, ? super f_2<? super T>, ? extends Object> block, @NotNull f_2<? super T> completion) {
      return z3_2.e(toDelayMillis(duration), block, completion);
   }

   public static final <R> void onTimeout(@NotNull kotlinx.coroutines.selects.c_2<? super R> select, @NotNull Duration duration, @NotNull l_2<? super f_2<? super R>, ? extends Object> block) {
      kotlinx.coroutines.selects.b_2.a(select, toDelayMillis(duration), block);
   }

   @d2_2
   @NotNull
   public static final <T> i_2<T> sample(@NotNull i_2<? extends T> flow, @NotNull Duration duration) {
      return k_2.A1(flow, toDelayMillis(duration));
   }

   @d2_2
   @NotNull
   public static final <T> i_2<T> debounce(@NotNull i_2<? extends T> flow, @NotNull Duration timeout) {
      return k_2.a0(flow, toDelayMillis(timeout));
   }
}
