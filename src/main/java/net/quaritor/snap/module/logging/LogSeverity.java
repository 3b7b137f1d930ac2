package net.quaritor.snap.module.logging;

/** Whom a log line is for: the developers (diagnostics) or the user (event log). */
public enum LogSeverity {
    DEV("Dev"),
    USER("User");

    private final String name;

    LogSeverity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
