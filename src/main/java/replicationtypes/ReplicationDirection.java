package replicationtypes;

/** Whether a replication pulls records from the server or pushes them, stored by its id. */
public enum ReplicationDirection {
    PUSH(0), PULL(1);

    private final int id;

    ReplicationDirection(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
