package net.quaritor.snap.module.logging;

/** The level of a log line; its name and id are written into each line (LogEntryFormatter). */
public enum LogLevel {
    DEBUG("1", "Debug"),
    INFO("2", "Info"),
    WARNING("3", "Warning"),
    ERROR("4", "Error");

    private final String id;
    private final String name;

    LogLevel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
