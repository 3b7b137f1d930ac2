package app.xts;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface FingerprintSource {

    @NotNull
    String getDefaultId();

    @NotNull
    List<String> getFingerprints(@NotNull String id);

    public static final class FingerprintSourceDefaults {
        /**
         * Default-argument helper. Bit 0 of mask set means id was omitted, so getDefaultId()
         * replaces it.
         */
        public static List getFingerprintsDefault(FingerprintSource source, String id, int mask, Object superCall) {
            // A non-null superCall always throws.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fingerprints");
            } else {
                if ((mask & 1) != 0) {
                    id = source.getDefaultId();
                }

                return source.getFingerprints(id);
            }
        }
    }
}
