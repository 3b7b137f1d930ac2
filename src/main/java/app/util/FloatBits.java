/*
 * Reinterprets int bits as a float, so 0x3F800000 gives 1.0f.
 */
package app.util;

import kotlin.PublishedApi;

public final class FloatBits {
   public FloatBits() {
   }

   @PublishedApi
   public static final float fromIntBits(int bits) {
      return Float.intBitsToFloat(bits);
   }
}
