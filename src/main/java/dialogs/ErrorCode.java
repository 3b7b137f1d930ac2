package dialogs;

/**
 * Why a network call failed without a usable server answer (see NetworkHelperImpl); the listener
 * receives it in NetworkResponse.getErrorCode()/getErrorType().
 */
public enum ErrorCode {
    NO_RESPONSE,
    USER_UNAUTHORISED,
    CALL_ABORTED,
    MALFORMED_URL_EXCEPTION,
    UNSUPPORTED_ENCODING_EXCEPTION,
    FILE_NOT_FOUND_EXCEPTION,
    IO_EXCEPTION,
    OTHER_FAILURE
}
