package app.xts;

import java.util.List;
import java.util.Map;

import kotlin.Deprecated;
import kotlin.collections.CollectionsKt;

import net.quaritor.ixlavex.ipc.model.Request;
import net.quaritor.ixlavex.ipc.model.XTSResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface XtsService {

    public int getProtocolVersion();

    public boolean isConnected();

    public void reset();

    public void disconnect();

    public boolean registerListener(@NotNull XtsResponseListener callback, @NotNull List<String> signatures);

    @Nullable
    public XTSResponse getInfo(@NotNull List<Request> requests);

    @Nullable
    public XTSResponse getStatus();

    @Nullable
    public Map<String, XTSResponse> sendRequests(@NotNull List<Request> requests);

    @Nullable
    public XTSResponse sendJsonRequest(@NotNull JSONObject message);

    @Nullable
    public XTSResponse sendJsonMessage(@NotNull JSONObject message);

    @NotNull
    public String getSessionId();

    @Deprecated(
        message = "This method is deprecated in 2024.0.3.39"
    )
    @Nullable
    public XTSResponse getInfoForIds(@NotNull List<String> signatures);

    public static final class XtsServiceDefaults {
        /**
         * Default-argument helper. Bit 0 of mask set means requests was omitted and an empty list
         * is used.
         */
        public static XTSResponse getInfoDefault(XtsService service, List requests, int mask, Object superCall) {
            // A non-null superCall always throws, here and in registerListenerDefault.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getInfo");
            } else {
                if ((mask & 1) != 0) {
                    requests = CollectionsKt.emptyList();
                }

                return service.getInfo(requests);
            }
        }

        /**
         * Bit 1 (value 2) marks signatures as omitted. The callback at bit 0 has no default.
         */
        public static boolean registerListenerDefault(XtsService service, XtsResponseListener callback, List signatures, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerXTSListener");
            } else {
                // For example, a mask of 2 calls registerListener(callback, emptyList()).
                if ((mask & 2) != 0) {
                    signatures = CollectionsKt.emptyList();
                }

                return service.registerListener(callback, signatures);
            }
        }
    }
}
