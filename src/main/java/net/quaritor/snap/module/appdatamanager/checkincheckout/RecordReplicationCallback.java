/*
 * Receives the end of a record replication: replicationCompleted for a pull, pushCompleted for a
 * push.
 */
package net.quaritor.snap.module.appdatamanager.checkincheckout;

public interface RecordReplicationCallback {
    void replicationCompleted(boolean isPullSuccessful, int errorCode, int pullDataCount);

    void pushCompleted(boolean isSuccessful, int errorCode);
}
