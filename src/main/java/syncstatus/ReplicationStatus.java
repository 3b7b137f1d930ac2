package syncstatus;

/** The app's status that a replication runs under, stored by its key (AppStatus column). */
public enum ReplicationStatus {
    ACTIVE("Active"), UPDATE("Update"), GROUP_CHANGE("GroupChange"), STOPPED("Stopped"), FAILED("Failed");

    private final String key;

    ReplicationStatus(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
