package net.quaritor.snap.module.logging;

/**
 * The app's logging manager, bound as a singleton in AppGuiceModule. Nothing in the tree calls a
 * member of it: logging is started by StartController (Logger.initLogging with LogWriter) and the
 * log folders are LoggingStorageUtils'.
 */
public class LoggingManager {
}
