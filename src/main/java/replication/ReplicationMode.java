package replication;

/** The priority a replication is queued with, stored by its id. */
public enum ReplicationMode {
    DEFAULT(0), PRIORITY(1);

    private final int id;

    ReplicationMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
