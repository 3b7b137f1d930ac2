package messaging;

import java.util.Map;

/** The message a MessageSubscriber receives (see Message for its fields). */
public class Message2 extends Message {

    public Message2(String name, Map<String, Object> extras) {
        super(name, extras);
    }
}
