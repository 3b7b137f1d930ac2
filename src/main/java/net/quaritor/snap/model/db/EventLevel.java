package net.quaritor.snap.model.db;

/** Whether an event-log entry reports an error or an informational message. */
public enum EventLevel {
    MESSAGE,
    ERROR
}
