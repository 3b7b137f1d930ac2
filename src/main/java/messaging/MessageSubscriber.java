package messaging;

/** Receives the messages sent on the bus (MessengerUtils) while it is subscribed. */
public interface MessageSubscriber {
    void onReceiveMessage(Message2 message);
}
