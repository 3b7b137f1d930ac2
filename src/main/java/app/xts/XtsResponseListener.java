/*
 * Callbacks per connection id: a parsed XTSResponse, a raw JSONObject message, or notice that the
 * id disconnected.
 */
package app.xts;

import net.quaritor.ixlavex.ipc.model.XTSResponse;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface XtsResponseListener {

    void onResponse(@NotNull String id, @NotNull XTSResponse response);

    void onJsonMessage(@NotNull String id, @NotNull JSONObject message);

    void onDisconnected(@NotNull String id);
}
