/*
 * Summarizes a sync run: a change count, a background flag and a success message, all at Java
 * defaults until set.
 */
package net.quaritor.snap.model;

public class SyncStatus {

    private int changeCount;
    private boolean backgroundSync;
    private String successMessage;

    public int getChangeCount() {
        return this.changeCount;
    }

    public String getSuccessMessage() {
        return this.successMessage;
    }

    public boolean isBackgroundSync() {
        return this.backgroundSync;
    }

    public void setBackgroundSync(boolean backgroundSync) {
        this.backgroundSync = backgroundSync;
    }

    public void setChangeCount(int changeCount) {
        this.changeCount = changeCount;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }
}
