package app.api;

/**
 * The clock that IPC actions are recorded with.
 */
public interface TimeProvider {

    long now();
}
