/*
 * Sends JSON messages to a list of destinations and builds a typed message into a DeliveryResult.
 * The nested defaults class lets a caller invoke sendMessage without giving destinations, filling
 * that argument before delegating to the real implementation.
 */
package app.xts;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ipc.client.DeliveryResult;

public interface XtsMessenger {

    void sendMessage(@NotNull JSONObject message, @NotNull List<String> destinations);

    @NotNull
    DeliveryResult createMessage(@NotNull String messageType, @NotNull Object messageData) throws JSONException;

    public static final class XtsMessengerDefaults {
        /**
         * When the 2 bit of mask is set, destinations counts as omitted and an empty list replaces
         * it, so mask 2 sends to an empty list while mask 0 keeps the given list; a non-null
         * superCall is rejected with UnsupportedOperationException before anything is sent.
         */
        public static void sendMessageDefault(XtsMessenger messenger, JSONObject message, List destinations, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendMessage");
            } else {
                if ((mask & 2) != 0) {
                    destinations = CollectionsKt.emptyList();
                }

                messenger.sendMessage(message, destinations);
            }
        }
    }
}
