package exceptions;

/**
 * A failed read or write of the app's stored data (Room, SQLite, record files), with the cause and
 * an error code the callers report.
 */
public class DatabaseException extends Exception {

    private final AppDataErrorCode errorCode;

    public DatabaseException(String message) {
        this(message, AppDataErrorCode.DEFAULT);
    }

    public DatabaseException(String message, AppDataErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public DatabaseException(Throwable cause) {
        this(cause, AppDataErrorCode.DEFAULT);
    }

    public DatabaseException(Throwable cause, AppDataErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public AppDataErrorCode getErrorCode() {
        return errorCode;
    }
}
