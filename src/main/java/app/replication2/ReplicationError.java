/*
 * Describes one replication failure as an int code, a message and an optional cause. The code
 * defaults to 0 and the other two fields to null until set.
 */
package app.replication2;

public class ReplicationError {
    private int errorCode;
    private String message;
    private Throwable exception;

    public int getErrorCode() {
        return this.errorCode;
    }

    public Throwable getCause() {
        return this.exception;
    }

    public String getMessage() {
        return this.message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setCause(Throwable exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
