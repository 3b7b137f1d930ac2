package net.quaritor.snap.utils;

/**
 * Uncaught-exception handler of the task threads: the crash is written to the log file, then handed
 * to the handler that was the default before (another CrashHandler is skipped, so installing one on
 * every run doesn't log a crash more than once).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logErrorToFile("[CrashHandler] uncaught exception in " + thread.getName(), throwable, true);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
