package messaging;

import com.google.inject.ImplementedBy;

/** The subscription side of the in-app bus, as the activities hold it; MessengerUtils is the bus. */
@ImplementedBy(MessengerUtils.class)
public interface AppMessenger {
    void subscribe(MessageSubscriber subscriber);

    void unsubscribe(MessageSubscriber subscriber);
}
