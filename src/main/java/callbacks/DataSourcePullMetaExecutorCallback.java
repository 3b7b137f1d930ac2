package callbacks;

import app.replication2.ReplicationMetaResult;

/** Receives the result of a pullAppResources request. */
public interface DataSourcePullMetaExecutorCallback {
    void onDataSourcePullMetaCompleted(ReplicationMetaResult result);
}
