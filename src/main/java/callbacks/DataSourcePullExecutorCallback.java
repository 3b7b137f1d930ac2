package callbacks;

import app.replication2.ReplicationErrorHolder;

/** Receives the result of a pullDatasourceDocJson request. */
public interface DataSourcePullExecutorCallback {
    void onDataSourcePullCompleted(ReplicationErrorHolder result);
}
