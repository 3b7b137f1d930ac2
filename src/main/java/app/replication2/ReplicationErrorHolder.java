/*
 * Wraps one ReplicationError in an object of its own. getError returns null until setError is
 * called.
 */
package app.replication2;

public class ReplicationErrorHolder {
    private ReplicationError customReplicationError;

    public ReplicationError getError() {
        return this.customReplicationError;
    }

    public void setError(ReplicationError customReplicationError) {
        this.customReplicationError = customReplicationError;
    }
}
