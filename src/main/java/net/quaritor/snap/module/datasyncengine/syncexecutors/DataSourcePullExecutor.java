/*
 * Pulls data-source documents for one device in a single POST and applies the reply to local
 * storage. execute builds the request from the device's base URL and the document ids given at
 * construction, and passes this object to NetworkHelper as its NetworkCallback. The reply then
 * arrives at onSuccess or onFailure. A successful reply saves each returned document, deletes the
 * record ids that the documents and the reply list as deleted, and passes the shared completion
 * holder to the callback. Any failure, cancel or onError fills errorStatus, attaches it to that
 * holder and notifies the same callback, so the callback must be set before any of these run.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import app.replication2.ReplicationError;
import app.replication2.ReplicationErrorHolder;

import dialogs.ErrorCode;

import callbacks.DataSourcePullExecutorCallback;

import preferences.AppSharedPreferences;

import net.quaritor.snap.model.ErrorResponse;

import app.datasource.document.DataSourceDocument;

import datasourcepull.DataSourceDocsRequest;
import datasourcepull.DataSourceResponse;
import datasourcepull.DataSourceResponseData;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class DataSourcePullExecutor implements ReplicationExecutor, NetworkCallback {

    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private GsonHelper jsonUtils;
    @Inject
    private CustomReplicationDao dbHelper;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    /**
     * Set by cancel and checked by both network callbacks, so a reply that arrives after
     * cancellation does not report a second time.
     */
    private boolean cancelled;
    /**
     * Collects the code, message and cause of a failure. It is attached to completion only on
     * failure paths, so a successful pull reports completion without this code setting its error.
     */
    private final ReplicationError errorStatus;
    private final ReplicationErrorHolder completion;
    private DataSourcePullExecutorCallback callback;
    /**
     * Document ids sent as the request body; the constructor stores the list as given.
     */
    private final List<String> docsIdToPull;
    private final String deviceId;

    public DataSourcePullExecutor(String deviceId, List<String> docsIdToPull) {
        errorStatus = new ReplicationError();
        completion = new ReplicationErrorHolder();
        cancelled = false;
        this.deviceId = deviceId;
        this.docsIdToPull = docsIdToPull;
        // Injection runs inside the constructor, so appSharedPreferences, jsonUtils, networkHelper
        // and dbHelper are filled before execute or any reply handler can use them.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    private NetworkRequest createRequest() {
        NetworkRequest request = new NetworkRequest();
        request.setMethod(HttpMethod.POST);
        String baseUrl = appSharedPreferences.getBaseUrl(deviceId);
        // The base URL is joined directly to the endpoint name, so it must end with its own
        // separator; a base ending in api/ gives a URL ending in api/pullDatasourceDocJson.
        String url =  baseUrl + "pullDatasourceDocJson";
        request.setUrl(url);
        request.setDeviceId(deviceId);
        request.setBody(buildRequestBody());
        request.setShowProgress(false);
        return request;
    }

    private String buildRequestBody() {
        DataSourceDocsRequest docsRequest = new DataSourceDocsRequest();
        docsRequest.setDocIds(docsIdToPull);
        return jsonUtils.toJson(docsRequest);
    }

    /**
     * Skips the DAO call for an empty list, so callers may pass a list that gathered no ids.
     */
    private void deleteRecords(List<String> deletedRecordsId) {
        if (!deletedRecordsId.isEmpty()) {
            dbHelper.deleteDataSourceRecords(deviceId, deletedRecordsId);
        }
    }

    private void reportStatus() {
        completion.setError(errorStatus);
        notifyCallback();
    }

    /**
     * A null data block means nothing to apply, but the callback is still notified with completion
     * as it stands. For non-null data, getDocuments and getDeletedDocs must return non-null lists,
     * since isEmpty is called on them. Documents and the deletions they carry are handled first,
     * then the reply's own deleted ids, and only then is the callback notified.
     */
    private void handleResponse(DataSourceResponseData dataSourceResponseData) {
        if (dataSourceResponseData != null) {
            List<DataSourceDocument> dataSourceDocuments = dataSourceResponseData.getDocuments();
            if (!dataSourceDocuments.isEmpty()) {
                saveDocuments(dataSourceDocuments);
            }

            List<String> deletedRecordsId = dataSourceResponseData.getDeletedDocs();
            if (!deletedRecordsId.isEmpty()) {
                deleteRecords(deletedRecordsId);
            }
        }
        notifyCallback();
    }

    /**
     * Saves each document for this device and gathers the record ids each one names as deleted.
     * For example, two documents listing [a] and [b, c] lead to a single delete call for [a, b, c]
     * after both saves.
     */
    private void saveDocuments(List<DataSourceDocument> dataSourceDocuments) {
        List<String> deletedRecordsId = new ArrayList<>();
        for (DataSourceDocument document : dataSourceDocuments) {
            dbHelper.saveDataSourceDocument(deviceId, document);
            deletedRecordsId.addAll(document.getDeletedRecordIds());
        }

        deleteRecords(deletedRecordsId);
    }

    /**
     * A code of 0 falls back to 1252, so 0 never reaches the callback as an error code. For
     * example, reportFailure(0, null) stores 1252, while a failure with status 404 stores 404 with
     * the response body as its message.
     */
    private void reportFailure(int errorCode, String errorMessage) {
        int errorFamily;
        if (errorCode == 0) {
            errorFamily = 1252;
        } else {
            errorFamily = errorCode;
        }
        errorStatus.setErrorCode(errorFamily);
        // A null message leaves any message already held in errorStatus unchanged.
        if (errorMessage != null) {
            errorStatus.setMessage(errorMessage);
        }
        reportStatus();
    }

    private void notifyCallback() {
        callback.onDataSourcePullCompleted(completion);
    }

    /**
     * The exception is recorded as the cause before cancel runs, so the report that cancel sends
     * carries this cause along with code 1252 and the cancellation message.
     */
    @Override
    public void onError(Exception e) {
        errorStatus.setCause(e);
        cancel();
    }

    /**
     * Only sends the request; the outcome is reported later through onSuccess or onFailure on this
     * object.
     */
    @Override
    public void execute() {
        NetworkRequest req = createRequest();
        networkHelper.sendRequest(req, this);
    }

    /**
     * Reports at once instead of waiting for the network; the flag then makes any later reply only
     * log.
     */
    @Override
    public void cancel() {
        cancelled = true;

        reportFailure(1252,
                "Data source replication cancelled by user");
    }

    public void setCallback(DataSourcePullExecutorCallback callback) {
        this.callback = callback;
    }

    /**
     * An IO_EXCEPTION error type is reported as 1233 with a fixed message. Any other failure uses
     * the status code and response body, and a status of 0 becomes 1252 in reportFailure.
     */
    @Override
    public void onFailure(NetworkResponse error) {
        // The callback was already notified by cancel, so a late failure is only logged.
        if (cancelled) {
            Logger.logError("[CustomReplicationDataSourcePullExecutor][onFailure] Task is cancelled, failure response sent through cancelled method");
        } else if (error.getErrorType() == ErrorCode.IO_EXCEPTION) {
            reportFailure(1233, "Not connected to internet");

        } else {
            reportFailure(error.getStatusCode(), error.getBody());
        }
    }

    /**
     * Parses the body into DataSourceResponse and picks one of three outcomes. An unparseable body
     * gives 1252 with a generic message, a successful flag applies the data, and an unsuccessful
     * reply reports the server's code and message, or the generic failure when no error object is
     * present.
     */
    @Override
    public void onSuccess(NetworkResponse response) {
        if (cancelled) {
            Logger.logError("[CustomReplicationDataSourcePullExecutor][onSuccess] Task is cancelled, failure response sent through cancelled method");
            return;
        }

        DataSourceResponse dataSourceResponse = jsonUtils.fromJson(response.getBody(), DataSourceResponse.class);

        if (dataSourceResponse == null) {
            reportFailure(1252,
                    "Unknown error in data source replication");
        } else if (dataSourceResponse.isSuccessful()) {
            handleResponse(dataSourceResponse.getData());
        } else {
            ErrorResponse errorInfo = dataSourceResponse.getError();
            if (errorInfo == null) {
                reportFailure(1252,
                        "Unknown error in data source replication");
            } else {
                reportFailure(errorInfo.getCode(), errorInfo.getMessage());
            }
        }
    }
}
