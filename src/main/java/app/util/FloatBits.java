package app.util;

import kotlin.g1_2;

public final class FloatBits {
   public FloatBits() {
   }

   @g1_2
   public static final float fromIntBits(int bits) {
      return Float.intBitsToFloat(bits);
   }
}
