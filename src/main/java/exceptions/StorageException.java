package exceptions;

/**
 * A failed read of a file the app keeps in its storage, such as a lockdown app's schema.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
