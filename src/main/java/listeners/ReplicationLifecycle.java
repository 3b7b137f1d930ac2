package listeners;

/** A replication run that can be started, stopped and cancelled. */
public interface ReplicationLifecycle {
    void start();

    void stop();

    void cancel();
}
