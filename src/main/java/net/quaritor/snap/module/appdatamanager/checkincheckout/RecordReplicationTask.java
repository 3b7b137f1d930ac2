/*
 * Runs one push or pull replication for a record and turns its state events into a single
 * RecordReplicationCallback call. start picks the replication from CustomReplicationManager by
 * direction and listens to it. onReplicationChange collects every error it receives; on STOPPED or
 * FAILED it calls pushCompleted for a push, or replicationCompleted for any other direction.
 * setCallback must be called before the replication ends, or the result is dropped.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

import listeners.ReplicationChangeListener;

import java.util.ArrayList;
import java.util.List;

import lockdocs.CustomSpecificReplicationDetails;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.CustomReplicationManager;
import net.quaritor.snap.module.datasyncengine.replications.CustomReplicationBase;
import app.replication2.ReplicationChangeEvent;
import app.replication2.ReplicationError;
import replicationtypes.ReplicationDirection;
import app.state.ReplicationState;

public class RecordReplicationTask implements ReplicationChangeListener {
    /**
     * Errors are kept across events so that a FAILED event can report the latest one, even if it
     * arrived in an earlier event.
     */
    private final List<ReplicationError> errors = new ArrayList<>();
    private CustomReplicationBase replication;
    private final int direction;
    private CustomReplicationManager replicationManager;
    private RecordReplicationCallback callback;
    private final CustomSpecificReplicationDetails replicationDetails;

    public RecordReplicationTask(CustomReplicationManager replicationManager, CustomSpecificReplicationDetails replicationDetails, int replicationDirection) {
        this.replicationManager = replicationManager;
        this.replicationDetails = replicationDetails;
        this.direction = replicationDirection;
        // Member injection through the global injector runs after the constructor arguments are
        // stored.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    private void notifyCallback(boolean isSuccess, int errorCode, int pullDataCount) {
        // With no callback set, the result is dropped.
        if (callback != null) {
            if (direction == ReplicationDirection.PUSH.getId()) {
                callback.pushCompleted(isSuccess, errorCode);
            } else {// Any non-push direction
                callback.replicationCompleted(isSuccess, errorCode, pullDataCount);
            }
        }
    }

    @Override
    public void onReplicationChange(ReplicationChangeEvent replicationChangeEvent) {
        if (replicationChangeEvent.getErrors() != null && !replicationChangeEvent.getErrors().isEmpty()) {
            errors.addAll(replicationChangeEvent.getErrors());
        }
        // STOPPED counts as success and passes the event's completed count as the pull count.
        // Other states besides STOPPED and FAILED only add errors.
        if (replicationChangeEvent.getReplicationMeta().getState() == ReplicationState.STOPPED.getId()) {
            notifyCallback(true, 0, replicationChangeEvent.getCompletedCount());
        } else if (replicationChangeEvent.getReplicationMeta().getState() == ReplicationState.FAILED.getId()) {
            // The code of the most recent collected error is reported, or 0 if no error was seen.
            int errorCode = 0;
            if (!errors.isEmpty()) {
                ReplicationError error = errors.get(errors.size() - 1);
                errorCode = error.getErrorCode();
            }
            notifyCallback(false, errorCode, 0);
        }
    }

    public void setCallback(RecordReplicationCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call creates a new replication and replaces the field, so stop acts only on the latest
     * one.
     */
    public void start() {
        if (direction == ReplicationDirection.PUSH.getId()) {
            replication = replicationManager.createPushReplication(replicationDetails);
        } else {
            replication = replicationManager.createPullReplication(replicationDetails);
        }
        // The listener is attached before start is called, so state changes raised during start
        // also reach this task.
        replication.setChangeListener(this::onReplicationChange);
        replication.start();
    }

    /**
     * Stops the replication created by the last start, so start must have run first.
     */
    public void stop() {
        replication.stop();
    }
}
