/*
 * Tracks one replication run: its id, a device id, an int state, the errors gathered so far and
 * the most recent error. A new instance reports the IDLE state with an empty error list. lastError
 * and the error list are separate fields, so setting one does not update the other.
 */
package app.replication2;

import java.util.ArrayList;
import java.util.List;

import app.state.ReplicationState;

public class ReplicationInfo {
    private List<ReplicationError> customReplicationErrors;
    private ReplicationError lastError;
    private String replicationId;
    private String deviceId;
    /**
     * Holds the int id of a ReplicationState, not the enum itself, so setState accepts any int,
     * including ones no state uses.
     */
    private int customReplicationState;

    public ReplicationInfo() {
        this.customReplicationErrors = new ArrayList();
        this.customReplicationState = ReplicationState.IDLE.getId();
    }

    public List<ReplicationError> getErrors() {
        return this.customReplicationErrors;
    }

    public int getState() {
        return this.customReplicationState;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public ReplicationError getLastError() {
        return this.lastError;
    }

    public String getReplicationId() {
        return this.replicationId;
    }

    public void setErrors(List<ReplicationError> customReplicationErrors) {
        this.customReplicationErrors = customReplicationErrors;
    }

    public void setState(int customReplicationState) {
        this.customReplicationState = customReplicationState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastError(ReplicationError lastError) {
        this.lastError = lastError;
    }

    public void setReplicationId(String replicationId) {
        this.replicationId = replicationId;
    }
}
