package exceptions;

/** What went wrong in an app-data store operation; carried by DatabaseException. */
public enum AppDataErrorCode {
    DEFAULT,
    IO_EXCEPTION,
    FILE_NOT_FOUND_EXCEPTION,
    RECORD_ID_NOT_FOUND_EXCEPTION,
    RECORD_CORRUPT
}
