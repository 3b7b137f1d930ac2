/*
 * Holds five sync switches of a web app, read through is-getters. There is no constructor or
 * setter, so each switch stays false unless its field is written directly.
 */
package appmodel;

/** How a web app's data is synced with the server. */
public class SyncSettings {

    private boolean syncDataOnDelete;
    private boolean syncDataOnUpdate;
    private boolean deleteAfterSync;
    private boolean twoWaySync;
    private boolean priorityReplication;

    public boolean isSyncDataOnDelete() {
        return syncDataOnDelete;
    }

    public boolean isSyncDataOnUpdate() {
        return syncDataOnUpdate;
    }

    public boolean isDeleteAfterSync() {
        return deleteAfterSync;
    }

    public boolean isTwoWaySync() {
        return twoWaySync;
    }

    public boolean isPriorityReplication() {
        return priorityReplication;
    }

}
