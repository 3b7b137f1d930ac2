package text;

/**
 * Makes the names and versions that go into event-log messages safe to format: a missing value
 * becomes an empty string.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** The value without surrounding blanks, or "" when there is none. */
    public static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }

    public static String escape(String value) {
        return value == null ? "" : value;
    }

    public static String normalize(String value) {
        return value == null ? "" : value;
    }

    public static String formatVersionName(String versionName) {
        return versionName == null ? "" : versionName;
    }
}
