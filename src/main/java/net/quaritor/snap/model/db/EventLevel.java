package net.quaritor.snap.model.db;

/**
 * Whether an event-log entry reports an error or an informational message; getType() is the
 * event type stored with the entry (EventLogsEntity.eventType).
 */
public enum EventLevel {
    MESSAGE("Info"),
    ERROR("Error");

    private final String type;

    EventLevel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
