/*
 * Pairs a status string with an error message for one operation; both are null until set, and
 * nothing ties them together.
 */
package net.quaritor.snap.model;

public class OperationStatus {

    private String errorMessage;
    private String status;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getStatus() {
        return this.status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
