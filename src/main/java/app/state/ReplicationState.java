package app.state;

/** The run state of a replication, stored as its id in the replication tables. */
public enum ReplicationState {
    IDLE(0), QUEUED(1), ACTIVE(2), STOPPED(3), FAILED(4);

    private final int id;

    ReplicationState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
