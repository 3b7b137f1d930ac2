/*
 * Requests pull metadata for one or more apps in a single POST and hands the server's answer to a
 * callback. The request body lists the app id and last pull batch id of each meta entity given at
 * construction, while the device id and base URL come from the first entity only. execute sends
 * the request with this object as NetworkCallback. onSuccess then stores the reply's data in the
 * shared ReplicationMetaResult and notifies the callback, while failures, cancel and onError set
 * errorStatus on that result first. Nothing in local storage is changed here.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import app.replication.PullDataSourceMetaRequest;
import app.replication.PullDataSourceMetaRequestApp;
import app.replication.PullDataSourceMetaResponse;

import app.replication2.ReplicationError;
import app.replication2.ReplicationMetaResult;

import dialogs.ErrorCode;

import datasourceentities.DataSourceReplicationsMetaEntity;

import callbacks.DataSourcePullMetaExecutorCallback;

import preferences.AppSharedPreferences;

import net.quaritor.snap.model.ErrorResponse;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class DataSourcePullMetaExecutor implements ReplicationExecutor, NetworkCallback {

    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private GsonHelper jsonUtils;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    /**
     * Set by cancel and checked in both network callbacks, so a reply after cancellation only logs
     * instead of notifying again.
     */
    private boolean cancelled;
    private ReplicationError errorStatus;
    /**
     * One result object serves every outcome; failure paths attach errorStatus to it and the
     * success path fills in the response details.
     */
    private ReplicationMetaResult completion;
    /**
     * Must hold at least one entity before execute, because createRequest reads element 0; an
     * empty list throws IndexOutOfBoundsException there.
     */
    private final List<DataSourceReplicationsMetaEntity> dataSourceMetas;
    private DataSourcePullMetaExecutorCallback callback;

    public DataSourcePullMetaExecutor(List<DataSourceReplicationsMetaEntity> dataSourceReplicationsMetaEntities) {
        errorStatus = new ReplicationError();
        completion = new ReplicationMetaResult();
        cancelled = false;
        this.dataSourceMetas = dataSourceReplicationsMetaEntities;
        // Injection happens in the constructor, so the helpers used by execute and the reply
        // handlers are filled as soon as the object exists.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    private NetworkRequest createRequest() {
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.POST);

        // Only the first entity's device id selects the base URL and tags the request; the device
        // ids of the other entities are not read.
        String deviceId = dataSourceMetas.get(0).getDeviceId();
        String baseUrl = appSharedPreferences.getBaseUrl(deviceId);
        String url = baseUrl + "pullAppResources";
        request.setUrl(url);
        request.setDeviceId(deviceId);
        request.setBody(buildRequestBody());
        request.setShowProgress(false);
        return request;
    }

    private String buildRequestBody() {
        PullDataSourceMetaRequest metaRequest = new PullDataSourceMetaRequest();
        // Adds one request entry per entity, in list order. For example, entities for apps A and B
        // with last batches 5 and 9 produce the entries (A, 5) and (B, 9).
        List<PullDataSourceMetaRequestApp> requestApps = new ArrayList<>(dataSourceMetas.size());
        for (DataSourceReplicationsMetaEntity meta : dataSourceMetas) {
            PullDataSourceMetaRequestApp app = new PullDataSourceMetaRequestApp();
            app.setAppId(meta.getAppId());
            app.setPullBatchId(meta.getLastBatch());
            requestApps.add(app);
        }
        metaRequest.setApps(requestApps);
        return jsonUtils.toJson(metaRequest);
    }

    private void reportCompletion() {
        completion.setError(errorStatus);
        notifyCallback();
    }

    /**
     * The reply's data is stored even when it is null, and this path sets no error, so the
     * callback receives the result with whatever error this code has left unset.
     */
    private void handleResponse(PullDataSourceMetaResponse pullMetaResponse) {
        completion.setMetaResponseDetails(pullMetaResponse.getData());
        notifyCallback();
    }

    /**
     * A code of 0 falls back to 1250 and any other code is kept as given; for example, a
     * status-500 failure stores 500 with the body as the message.
     */
    private void reportFailure(int errorCode, String errorMessage) {
        int errorFamily;
        if (errorCode == 0) {
            errorFamily = 1250;
        } else {
            errorFamily = errorCode;
        }
        errorStatus.setErrorCode(errorFamily);
        // A null message keeps any message errorStatus already holds.
        if (errorMessage != null) {
            errorStatus.setMessage(errorMessage);
        }
        reportCompletion();
    }

    private void notifyCallback() {
        callback.onDataSourcePullMetaCompleted(completion);
    }

    /**
     * Records the exception as the cause, then goes through cancel, which reports code 1250 with
     * the cancellation message.
     */
    @Override
    public void onError(Exception e) {
        errorStatus.setCause(e);
        cancel();
    }

    @Override
    public void execute() {
        NetworkRequest req = createRequest();
        networkHelper.sendRequest(req, this);
    }

    /**
     * Reports immediately and sets the flag that makes any later network reply only log.
     */
    @Override
    public void cancel() {
        cancelled = true;

        reportFailure(1250,
                "Data source pull meta replication cancelled by user");
    }

    public void setCallback(DataSourcePullMetaExecutorCallback callback) {
        this.callback = callback;
    }

    /**
     * An IO_EXCEPTION error type maps to 1233 with a fixed message. Any other failure passes on
     * the status code and body, and a status of 0 becomes 1250.
     */
    @Override
    public void onFailure(NetworkResponse error) {
        // The callback was already notified by cancel, so a late failure is only logged.
        if (cancelled) {
            Logger.logError("[CustomReplicationDataSourcePullMetaExecutor][onFailure] Task is cancelled, failure response sent through cancelled method");
        } else if (error.getErrorType() == ErrorCode.IO_EXCEPTION) {
            reportFailure(1233, "Not connected to internet");

        } else {
                reportFailure(error.getStatusCode(), error.getBody());
        }
    }

    /**
     * An unparseable body or an unsuccessful reply without an error object gives 1250 with a
     * generic message. A successful flag hands the parsed reply to handleResponse, and otherwise
     * the server's code and message are reported.
     */
    @Override
    public void onSuccess(NetworkResponse response) {
        if (cancelled) {
            Logger.logError("[CustomReplicationDataSourcePullMetaExecutor][onSuccess] Task is cancelled, failure response sent through cancelled method");
            return;
        }

        PullDataSourceMetaResponse pullMetaResponse = jsonUtils.fromJson(response.getBody(), PullDataSourceMetaResponse.class);

        if (pullMetaResponse == null) {
            reportFailure(1250,
                    "Unknown error in data source pull meta replication");
        } else if (pullMetaResponse.isSuccessful()) {
            handleResponse(pullMetaResponse);
        } else {
            ErrorResponse errorInfo = pullMetaResponse.getError();
            if (errorInfo == null) {
                reportFailure(1250,
                        "Unknown error in data source pull meta replication");
            } else {
                reportFailure(errorInfo.getCode(), errorInfo.getMessage());
            }
        }
    }
}
