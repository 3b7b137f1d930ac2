/*
 * Downloads one batch of app-data or asset documents and writes them into the local record store.
 * The batch type picks the endpoint suffix and which id list, parent docs or asset docs, goes in
 * the body, and later decides how each returned document is parsed and saved. A successful reply
 * saves the active documents as synced, deletes the records the reply lists as deleted, and passes
 * pullResult plus the collected asset local paths to the pull callback. Failures, cancel and
 * onError put errorStatus on pullResult before calling the same callback. meta, batch and the pull
 * callback must be set before execute.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

import java.io.File;
import java.util.List;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import app.replication2.ReplicationError;
import app.replication2.ReplicationErrorWrapper;
import app.replication2.ReplicationFilter;

import dialogs.ErrorCode;

import document.sync.DocumentChanges;
import document.sync.DocumentEntry;
import document.sync.DocumentRequest;
import document.sync.DocumentResponse;

import records.AppAssetRecord;
import records.AppRecordData;

import net.quaritor.snap.model.ErrorResponse;
import pullstatus.PullAssetStatus;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.SnapUtils;

import app.records.RecordDeleteHelper;

public class ReplicationPullExecutor extends ReplicationExecutorBase implements ReplicationExecutor, NetworkCallback {

	/**
	 * Attached to pullResult only on failure paths, so a successful pull reports pullResult
	 * without this code setting its error.
	 */
	ReplicationError errorStatus = new ReplicationError();
	ReplicationErrorWrapper pullResult = new ReplicationErrorWrapper();
	/**
	 * Passed to the callback on every outcome, but filled only while asset documents are saved.
	 * For app-data batches, and for failures that happen before saving, it stays as constructed.
	 */
	PullAssetStatus localPathStore = new PullAssetStatus();

	private NetworkRequest createRequest() {
		NetworkRequest request = new NetworkRequest();
		request.setMethod(HttpMethod.POST);
		String deviceId = meta.getFilter().getDeviceId();
		String baseUrl = appSharedPreferences.getBaseUrl(deviceId);
		String url = baseUrl + "pullAppDataDocJson/";
		// A batch type other than these two values leaves the URL ending in the bare path with its
		// trailing slash, and buildRequestBody then sets no document ids.
		if("appData".equals(batch.getBatchType())) {
			url += "appData";
		} else if("assetData".equals(batch.getBatchType())) {
			url += "assetData";
		}
		request.setUrl(url);
		request.setDeviceId(deviceId);
		request.setBody(buildRequestBody());
		request.setShowProgress(false);
		return request;
	}

	private String buildRequestBody() {
		DocumentRequest documentRequest = new DocumentRequest();
		documentRequest.setAppId(meta.getFilter().getAppId());
		documentRequest.setEnvironmentId(meta.getFilter().getEnvironmentId());
		if ("appData".equals(batch.getBatchType())) {
			documentRequest.setDocumentIds(batch.getParentDocs());
		} else if ("assetData".equals(batch.getBatchType())) {
			documentRequest.setDocumentIds(batch.getAssetDocs());
		}

		return jsonUtils.toJson(documentRequest);
	}

	/**
	 * Delegates to the device's record contract and scopes the deletion by the filter's app,
	 * environment and device ids.
	 */
	private void deleteRecords(List<String> deletedRecordsId) {
		ReplicationFilter batchFilter = meta.getFilter();
		RecordDeleteHelper client = (RecordDeleteHelper) getRecordContract(batchFilter.getDeviceId());
		client.deleteAppAndAssetRecords(batchFilter.getAppId(), batchFilter.getEnvironmentId(),
				batchFilter.getDeviceId(), deletedRecordsId);
	}

	private void finishWithError() {
		pullResult.setError(errorStatus);
		notifyCallback();
	}

	/**
	 * getData and both of its lists are read without null checks. Active documents are saved
	 * before deletions run, and the callback is notified only after both have finished.
	 */
	private void handlePullResponse(DocumentResponse pullResponse) {
		DocumentChanges documentChanges = pullResponse.getData();
		saveActiveDocs(documentChanges.getActiveDocs());
		List<String> deletedRecordsId = documentChanges.getDeletedDocs();
		if (!deletedRecordsId.isEmpty()) {
			deleteRecords(deletedRecordsId);
		}
		notifyCallback();
	}

	private void saveActiveDocs(List<DocumentEntry> activeDocs) {
		// Computed once per batch from the user id, device id, app id and environment id, and used
		// to build each asset's local path.
		String appDataDirectory = storageHelper.getAppDataDirectory(String.valueOf(appSharedPreferences.getUserId(meta.getFilter().getDeviceId())), meta.getFilter().getDeviceId(), meta.getFilter().getAppId(), meta.getFilter().getEnvironmentId());
		for (DocumentEntry doc : activeDocs) {
			if ("appData".equals(batch.getBatchType())) {
				// Each entry's JSON is cast to String, so a getDocumentJson value of any other
				// type throws ClassCastException.
				AppRecordData appRecordData = jsonUtils.fromJson((String) doc.getDocumentJson(),
						AppRecordData.class);
				// Server copies are stored as already synced: not pending, with no pending
				// operation, and with the revision given by the reply.
				appRecordData.getMetadata().setRecordId(appRecordData.getRecordId());
				appRecordData.getMetadata().setEnvironmentId(meta.getFilter().getEnvironmentId());
				appRecordData.setPending(false);
				appRecordData.setSynced(true);
				appRecordData.setRevision(doc.getRevision());
				appRecordData.setPendingOperation(null);

				dbHelper.saveAppRecord(meta.getFilter(), appRecordData);

			} else if ("assetData".equals(batch.getBatchType())) {

				AppAssetRecord assetRecord = jsonUtils.fromJson((String) doc.getDocumentJson(), AppAssetRecord.class);

				String recordId = assetRecord.getRecordId();
				assetRecord.getMetadata().setRecordId(recordId);
				assetRecord.getMetadata().setEnvironmentId(meta.getFilter().getEnvironmentId());
				assetRecord.setPending(false);
				assetRecord.setSynced(true);
				assetRecord.setRevision(doc.getRevision());
				assetRecord.setPendingOperation(null);

				// Asset files are stored under the app data directory by their file name
				String fileName = SnapUtils.getFileNameFromPath(assetRecord.getAsset().getServerPath());
				// For example, if getFileNameFromPath returns photo.jpg and File.separator is "/",
				// the path is appDataDirectory followed by /photo.jpg. That path is set on the
				// asset and kept in localPathStore under the record id.
				String devicePath = appDataDirectory + File.separator  + fileName;
				assetRecord.getAsset().setLocalPath(devicePath);
				assetRecord.getAsset().setFileName(fileName);
				localPathStore.addRecordId(recordId);
				localPathStore.putLocalPath(recordId, devicePath);
				dbHelper.saveAssetRecord(meta.getFilter(), assetRecord);
			}
		}
	}


	/**
	 * A code of 0 falls back to 1242 and any other code is kept; for example, a status-503 failure
	 * stores 503 with the body as the message.
	 */
	private void reportFailure(int errorCode, String errorMessage) {
		int errorFamily;
		if (errorCode == 0) {
			errorFamily = 1242;
		} else {
			errorFamily = errorCode;
		}
		errorStatus.setErrorCode(errorFamily);
		if (errorMessage != null) {
			errorStatus.setMessage(errorMessage);
		}
		finishWithError();
	}

	private void notifyCallback() {
		pullCallback.onPullCompleted(pullResult, localPathStore);
	}

	/**
	 * Records the exception as the cause, then reports through cancel with code 1235.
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
	 * Passes 1235 directly, so the cancellation never goes through the 1242 fallback.
	 */
	@Override
	public void cancel() {
		Logger.logError("[CustomReplicationPullExecutor][cancel] cancelled");
		cancelled = true;
		reportFailure(1235, "Pull replication cancelled by user");
	}

	/**
	 * An IO_EXCEPTION error type maps to 1233 with a fixed message, while other failures pass on
	 * the status code and body.
	 */
	@Override
	public void onFailure(NetworkResponse error) {

		// Cancel already notified the callback, so a late failure must not notify again.
		if (cancelled) {
			Logger.logError("[CustomReplicationPullExecutor][onFailure] Task is cancelled, failure response sent through cancelled method");
		} else if (error.getErrorType() == ErrorCode.IO_EXCEPTION) {
			reportFailure(1233, "Not connected to internet");

		} else {
			reportFailure(error.getStatusCode(), error.getBody());
		}

	}

	/**
	 * An unparseable body, or an error object that is missing or lacks a status code, reports 1242
	 * without setting a message. A successful flag applies the data, and any other reply reports
	 * the error's code and message.
	 */
	@Override
	public void onSuccess(NetworkResponse response) {
		if (cancelled) {
			Logger.logError("[CustomReplicationPullExecutor][onSuccess] Task is cancelled, failure response sent through cancelled method");
			return;
		}

		DocumentResponse pullResponse = jsonUtils.fromJson(response.getBody(), DocumentResponse.class);

		if (pullResponse == null) {
			reportFailure(1242, null);
		} else if (pullResponse.isSuccessful()) {
			handlePullResponse(pullResponse);
		} else {
			ErrorResponse errorInfo = pullResponse.getError();
			if (errorInfo == null || errorInfo.getStatusCode() == null) {
				reportFailure(1242, null);
			} else {
				reportFailure(errorInfo.getCode(), errorInfo.getMessage());
			}
		}
	}
}
