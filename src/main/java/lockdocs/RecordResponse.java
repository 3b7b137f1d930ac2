/*
 * Holds a lock request's outcome: isSuccess and, when the lock is refused, a RecordError with a
 * numeric code, a short error and a message. Nothing in this class sets the fields, so unset
 * values stay false, null and 0.
 */
package lockdocs;

/** The answer of lockDocs/checkout and lockDocs/checkin. */
public class RecordResponse {
    private boolean isSuccess;
    private RecordError error;

    public boolean isSuccess() {
        return isSuccess;
    }

    public RecordError getError() {
        return error;
    }

    /** Why a lock request was refused. */
    public static class RecordError {
        private int code;
        private String error;
        private String message;

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }
    }
}
