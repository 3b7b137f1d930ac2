/*
 * Holds the state and injected helpers shared by the S3 executors. The constructor pulls every
 * @Inject field from the service locator's injector. Callers then set meta, assetId, assetPath and
 * callback before the executor runs. Subclasses in the package read these fields directly and
 * report results through callback.
 */
package net.quaritor.snap.module.datasyncengine.s3executors;

import android.content.Context;

import callbacks.S3OperationCallback;
import sqlite.SqLiteContractManager;
import preferences.AppSharedPreferences;
import app.replication2.ReplicationMeta;
import app.sync.CognitoSessionConfig;
import app.records.RecordContract;

import javax.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.parsers.CustomReplicationRecordsParser;
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTokenHelper;
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTransferUtilsProvider;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.StorageHelper;

public class CustomReplicationS3Executor
{

    @Inject
    Context context;
    @Inject
    AppSharedPreferences prefs;
    @Inject
    AwsTransferUtilsProvider awsClient;
    @Inject
    AwsTokenHelper awsHelper;
    @Inject
    S3PresignedUrlFetcher presignedUrlFetcher;
    @Inject
    CustomReplicationRecordsParser parser;
    @Inject
    NetworkHelper networkHelper;
    @Inject
    protected StorageHelper fileHelper;
    @Inject
    protected SqLiteContractManager sqLiteContractManager;
    /**
     * Replication whose filter supplies the app, environment and device ids.
     */
    ReplicationMeta meta;
    String assetId;
    /**
     * Local file location. The download executor writes to it and reports it back.
     */
    String assetPath;
    CognitoSessionConfig session;
    /**
     * Receives the operation's result, so it must be set before the executor runs.
     */
    S3OperationCallback callback;

    public CustomReplicationS3Executor()
    {
        // Injection runs in the constructor, so the helpers are ready as soon as any subclass
        // instance exists.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    public String getAssetId()
    {
        return assetId;
    }

    public String getAssetPath()
    {
        return assetPath;
    }

    public ReplicationMeta getMeta()
    {
        return meta;
    }

    public S3OperationCallback getCallback()
    {
        return callback;
    }

    /**
     * Returns the SQLite contract for the device, which subclasses cast to the store type they
     * need.
     */
    protected RecordContract getStorage(String deviceId) {
        return sqLiteContractManager.getContract(deviceId);
    }

    public void setAssetId(String assetId)
    {
        this.assetId = assetId;
    }

    public void setAssetPath(String assetPath)
    {
        this.assetPath = assetPath;
    }

    public void setMeta(ReplicationMeta customReplicationMeta)
    {
        this.meta = customReplicationMeta;
    }

    public void setCallback(S3OperationCallback customReplicationS3ExecutorCallback)
    {
        this.callback = customReplicationS3ExecutorCallback;
    }

    public void setSession(CognitoSessionConfig customReplicationSession)
    {
        this.session = customReplicationSession;
    }
}
