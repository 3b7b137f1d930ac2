package net.quaritor.snap.module.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Text forms used in log lines. */
public final class LogFormatter {

    private LogFormatter() {
    }

    /** The stack trace of the throwable, or null when there is none. */
    public static String formatThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
