/*
 * Same shape as ReplicationErrorHolder: one ReplicationError field, null until setError stores
 * one.
 */
package app.replication2;

public class ReplicationErrorWrapper {

	private ReplicationError customReplicationError;

	public ReplicationError getError() {
		return this.customReplicationError;
	}

	public void setError(ReplicationError customReplicationError) {
		this.customReplicationError = customReplicationError;
	}
}
