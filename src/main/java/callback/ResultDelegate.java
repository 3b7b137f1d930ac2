package callback;

import java.util.List;

import net.quaritor.snap.model.db.NotificationMessage;

/** Receives the messages that a MessageLoadTask read for a device. */
public interface ResultDelegate {
    void postResult(List<NotificationMessage> messages);
}
