/*
 * Asks the server for the pull metadata of one app and environment since the last batch, and
 * applies any delete action it carries. The body is built from meta's filter and last batch.
 * onSuccess parses the reply, deletes local app and asset records when its action is delete, and
 * passes the reply's data to the pull-meta callback through metaResult. Failures, cancel and
 * onError set errorStatus on metaResult before the same callback. meta and the pull-meta callback
 * must be set before execute.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import app.replication2.ReplicationError;
import app.replication2.ReplicationFilter;
import app.replication2.ReplicationPullMetaResult;

import dialogs.ErrorCode;

import net.quaritor.snap.model.ErrorResponse;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;

import pullmeta.PullAppDataRequest;
import pullmeta.PullMetaResponseDoc;
import pullmeta.PullMetaResponse;
import app.pullmeta.PullMetaResponseData;

import app.records.RecordDeleteHelper;

public class ReplicationPullMetaExecutor extends ReplicationExecutorBase implements ReplicationExecutor, NetworkCallback {

	/**
	 * Compared with the status code in a failed reply's error object; a match is treated like a
	 * missing status and reported with the generic code 1247.
	 */
	public static final String SUCCESS_CODE = "200";
	ReplicationError errorStatus = new ReplicationError();
	ReplicationPullMetaResult metaResult = new ReplicationPullMetaResult();

	private NetworkRequest createRequest() {
		NetworkRequest request = new NetworkRequest();
		request.setMethod(HttpMethod.POST);
		String deviceId = meta.getFilter().getDeviceId();
		String baseUrl = appSharedPreferences.getBaseUrl(deviceId);
		String url =  baseUrl + "pullAppData";
		request.setUrl(url);
		request.setDeviceId(deviceId);
		request.setBody(buildRequestBody());
		request.setShowProgress(false);
		return request;
	}

	private String buildRequestBody() {
		PullAppDataRequest appDataRequest = new PullAppDataRequest();
		appDataRequest.setAppId(meta.getFilter().getAppId());
		appDataRequest.setAppVersion(meta.getFilter().getAppVersion());
		appDataRequest.setEnvironmentId(meta.getFilter().getEnvironmentId());
		appDataRequest.setLastBatch(meta.getLastBatch());
		return jsonUtils.toJson(appDataRequest);
	}

	private void deleteRecords(List<String> deletedRecordsId) {
		ReplicationFilter batchFilter = meta.getFilter();
		RecordDeleteHelper client = (RecordDeleteHelper) getRecordContract(batchFilter.getDeviceId());
		client.deleteAppAndAssetRecordsUsingRecordIdList(batchFilter.getAppId(), batchFilter.getEnvironmentId(),
				batchFilter.getDeviceId(), deletedRecordsId);
	}

	/**
	 * Maps each meta doc to its docId in iteration order; an empty collection yields an empty
	 * list, which handleMetaResponse then skips.
	 */
	private static List<String> extractDocIds(Collection<PullMetaResponseDoc> metaDocs) {
		List<String> deletedRecordsId = new ArrayList<>(metaDocs.size());
		for (PullMetaResponseDoc activeDoc : metaDocs) {
			deletedRecordsId.add(activeDoc.getDocId());
		}
		return deletedRecordsId;
	}

	private void finishWithError() {
		metaResult.setError(errorStatus);
		notifyCallback();
	}

	/**
	 * Records are deleted only when the action equals delete ignoring case, so "DELETE" also
	 * matches, and in that case getDocs must be non-null. The data is stored on metaResult and the
	 * callback is notified whether or not a deletion ran, and even when the data is null.
	 */
	private void handleMetaResponse(PullMetaResponse pullMetaResponse) {
		PullMetaResponseData data = pullMetaResponse.getData();
		if (data != null && "delete".equalsIgnoreCase(data.getAction())) {
			List<String> deletedRecordsId = extractDocIds(data.getDocs());
			if (!deletedRecordsId.isEmpty()) {
				deleteRecords(deletedRecordsId);
			}
		}
		metaResult.setPullMetaResponseData(pullMetaResponse.getData());
		notifyCallback();
	}

	/**
	 * Logs the code, maps 0 to 1247, and logs the message only when one is given.
	 */
	private void reportFailure(int errorCode, String errorMessage) {
		Logger.logError("[CustomReplicationPullMetaExecutor][manageFailureResponse] error with errorCode: " + errorCode);
		int errorFamily;
		if (errorCode == 0) {
			errorFamily = 1247;
		} else {
			errorFamily = errorCode;
		}
		errorStatus.setErrorCode(errorFamily);
		if (errorMessage != null) {
			errorStatus.setMessage(errorMessage);
			Logger.logError("[CustomReplicationPullMetaExecutor][manageFailureResponse] error with errorMessage: " + errorMessage);
		}
		finishWithError();
	}

	private void notifyCallback() {
		pullMetaCallback.onPullMetaCompleted(metaResult);
	}

	@Override
	public void onError(Exception e) {
		// The cause is stored before cancel reports, so it travels with the 1235 failure.
		errorStatus.setCause(e);
		cancel();
	}

	@Override
	public void execute() {
		NetworkRequest req = createRequest();
		networkHelper.sendRequest(req, this);
	}

	/**
	 * Reports 1235 at once and sets the flag that makes any later reply only log.
	 */
	@Override
	public void cancel() {
		Logger.logError("[CustomReplicationPullMetaExecutor][cancel] cancelled");
		cancelled = true;
		reportFailure(1235, "Pull meta replication cancelled by user");
	}

	/**
	 * An IO_EXCEPTION error type maps to 1233, while other failures pass on the status code and
	 * body, with 0 becoming 1247.
	 */
	@Override
	public void onFailure(NetworkResponse error) {

		// Cancel has already reported, so a late failure is only logged.
		if (cancelled) {
			Logger.logError("[CustomReplicationPullMetaExecutor][onFailure] Task is cancelled, failure response sent through cancelled method");
		} else if (error.getErrorType() == ErrorCode.IO_EXCEPTION) {
			reportFailure(1233, "Not connected to internet");

		} else
			reportFailure(error.getStatusCode(), error.getBody());
	}

	/**
	 * An unparseable reply gives 1247 with no message. For an unsuccessful reply, a missing error
	 * object, a missing status code or a status code of "200" also gives 1247. Otherwise the
	 * error's code and message are reported, and a code of 0 still turns into 1247 in
	 * reportFailure.
	 */
	@Override
	public void onSuccess(NetworkResponse response) {
		if (cancelled) {
			Logger.logError("[CustomReplicationPullMetaExecutor][onSuccess] Task is cancelled, failure response sent through cancelled method");
			return;
		}

		PullMetaResponse pullMetaResponse = jsonUtils.fromJson(response.getBody(), PullMetaResponse.class);

		if (pullMetaResponse == null) {
			reportFailure(1247, null);
		} else if (pullMetaResponse.isSuccessful()) {
			handleMetaResponse(pullMetaResponse);
		} else {
			ErrorResponse errorInfo = pullMetaResponse.getError();
			if (errorInfo == null || errorInfo.getStatusCode() == null || SUCCESS_CODE.equals(errorInfo.getStatusCode())) {
				reportFailure(1247, null);
			} else {
				reportFailure(errorInfo.getCode(), errorInfo.getMessage());
			}
		}
	}

}
