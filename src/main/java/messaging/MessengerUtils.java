package messaging;

import android.os.Bundle;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-app message bus: one instance (Guice singleton) to which screens, services and plugins
 * subscribe, and through which any class sends a named message with values. Each message is
 * handed, on the sender's thread, to every subscriber present when it is sent; a subscriber picks
 * the names it handles. The values are a Map's or a Bundle's entries; a single String is the
 * device id ("deviceId"). The other send and subscribe methods are the names callers use for the
 * same two operations.
 */
@Singleton
public class MessengerUtils implements AppMessenger {

    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_DATA = "data";

    private final List<MessageSubscriber> subscribers = new CopyOnWriteArrayList<>();

    @Override
    public void subscribe(MessageSubscriber subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    @Override
    public void unsubscribe(MessageSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void sendMessage(String name) {
        sendMessage(name, null);
    }

    public void sendMessage(String name, Object payload) {
        Message2 message = new Message2(name, toExtras(payload));
        for (MessageSubscriber subscriber : subscribers) {
            subscriber.onReceiveMessage(message);
        }
    }

    private static Map<String, Object> toExtras(Object payload) {
        Map<String, Object> extras = new HashMap<>();
        if (payload instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) payload).entrySet()) {
                extras.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (payload instanceof Bundle) {
            Bundle bundle = (Bundle) payload;
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        } else if (payload instanceof String) {
            extras.put(KEY_DEVICE_ID, payload);
        } else if (payload != null) {
            extras.put(KEY_DATA, payload);
        }
        return extras;
    }

    public void registerSubscriber(MessageSubscriber subscriber) {
        subscribe(subscriber);
    }

    public void addSubscriber(MessageSubscriber subscriber) {
        subscribe(subscriber);
    }

    public void addListener(MessageSubscriber subscriber) {
        subscribe(subscriber);
    }

    public void registerListener(MessageSubscriber subscriber) {
        subscribe(subscriber);
    }

    public void unregisterListener(MessageSubscriber subscriber) {
        unsubscribe(subscriber);
    }

    public void unregisterSubscriber(MessageSubscriber subscriber) {
        unsubscribe(subscriber);
    }

    public void removeSubscriber(MessageSubscriber subscriber) {
        unsubscribe(subscriber);
    }

    public void send(String name) {
        sendMessage(name, null);
    }

    public void send(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendEvent(String name) {
        sendMessage(name, null);
    }

    public void sendEvent(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendCommand(String name) {
        sendMessage(name, null);
    }

    public void postMessage(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendBroadcast(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendEventWithExtra(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendCommandWithExtra(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendEventWithData(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendMessageWithData(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendMessageWithParams(String name, Object payload) {
        sendMessage(name, payload);
    }

    public void sendCommandWithPayload(String name, Object payload) {
        sendMessage(name, payload);
    }
}
