package messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message on the in-app bus (MessengerUtils): its name and the values sent with it. Subscribers
 * receive it as Message2; the getters below are the names the callers read the same fields under.
 */
public class Message {

    private final String name;
    private final Map<String, Object> extras;

    public Message(String name, Map<String, Object> extras) {
        this.name = name;
        this.extras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return name;
    }

    public String getType() {
        return name;
    }

    public String getMessageId() {
        return name;
    }

    public String getMessageName() {
        return name;
    }

    /** The value sent under key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) extras.get(key);
    }

    public <T> T getExtra(String key) {
        return get(key);
    }

    public <T> T getValue(String key) {
        return get(key);
    }

    public <T> T getData(String key) {
        return get(key);
    }

    public Map<String, Object> getExtras() {
        return Collections.unmodifiableMap(extras);
    }

    @Override
    public String toString() {
        return "Message{" + name + ", " + extras + "}";
    }
}
