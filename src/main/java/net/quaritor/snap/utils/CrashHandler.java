package net.quaritor.snap.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Uncaught-exception handler of the app (installed by the Application) and of the task threads: the
 * crash is written to the log file, the error screen (ErrorActivity, which offers to send a debug
 * report) is started, then the crash is handed to the handler that was the default before (another
 * CrashHandler is skipped, so installing one on every task run doesn't log a crash more than once).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Context appContext;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    /** Makes a CrashHandler the process's default handler. */
    public static void install(Context context) {
        appContext = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logErrorToFile("[CrashHandler] uncaught exception in " + thread.getName(), throwable, true);
        if (appContext != null) {
            Intent intent = new Intent().setClassName(appContext, "net.quaritor.snap.ui.activities.ErrorActivity");
            intent.putExtra("errorMessage", String.valueOf(throwable));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
