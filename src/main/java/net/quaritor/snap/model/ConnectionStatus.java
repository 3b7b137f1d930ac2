/*
 * Pairs a verdict on whether a connection may proceed with an error message; they start as false
 * and null until set.
 */
package net.quaritor.snap.model;

public class ConnectionStatus {

    private boolean connectionAllowed;
    private String errorMessage;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean isConnectionAllowed() {
        return this.connectionAllowed;
    }

    public void setConnectionAllowed(boolean connectionAllowed) {
        this.connectionAllowed = connectionAllowed;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
