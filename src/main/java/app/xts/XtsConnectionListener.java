/*
 * Callbacks per connection id: connect also supplies the XtsService, disconnect only the id.
 */
package app.xts;

import org.jetbrains.annotations.NotNull;

public interface XtsConnectionListener {

    void onConnected(@NotNull String id, @NotNull XtsService service);

    void onDisconnected(@NotNull String id);
}
