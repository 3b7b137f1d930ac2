/*
 * Pushes one batch of local app and asset documents to the server and marks them as no longer
 * pending once the server accepts them. createRequest gets the payload for meta and batch from the
 * parser and adds the batch id and a hash of the payload as headers. A successful reply updates
 * the pending state of every doc in the batch through the DAO and records them as succeeded in
 * statusData. A failed update, a failure, cancel or onError instead records the batch's docs as
 * failed along with errorStatus. Each outcome reaches the push callback as a ReplicationBundle
 * carrying the batch, statusData and its error.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

import java.util.ArrayList;
import java.util.List;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import app.replication2.ReplicationBundle;
import app.replication2.ReplicationError;

import app.status.AppEnums;

import dialogs.ErrorCode;

import net.quaritor.snap.model.ErrorResponse;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.SnapUtils;

import push.PushResponse;

public class ReplicationPushExecutor extends ReplicationExecutorBase implements ReplicationExecutor, NetworkCallback {

	ReplicationError errorStatus = new ReplicationError();

	private NetworkRequest createRequest() {
		NetworkRequest request = new NetworkRequest();
		request.setMethod(HttpMethod.POST);
		String deviceId = meta.getFilter().getDeviceId();
		String baseUrl = appSharedPreferences.getBaseUrl(deviceId);
		String pushEndPoint = baseUrl + "push";
		request.setUrl(pushEndPoint);
		request.setDeviceId(deviceId);
		String payload = parser.buildSyncPayload(meta, batch);
		request.setBody(payload);
		request.setShowProgress(false);
		request.addHeader("agentPushBatchId", batch.getBatchId());
		// The header value is computed by getSha256Hash over the payload with the device id
		// appended, and the same payload string is used as the body.
		request.addHeader("deviceHash", SnapUtils.getSha256Hash(payload + deviceId));
		return request;
	}

	/**
	 * Records every parent and asset doc of the batch as failed, together with errorStatus; these
	 * fields are left untouched when statusData is null.
	 */
	private void finishWithStatus() {
		if (statusData != null) {
			statusData.setFailedParentDocs(batch.getParentDocs());
			statusData.setFailedAssetDocs(batch.getAssetDocs());
			statusData.setError(errorStatus);
		}

		notifyCallback();
	}

	/**
	 * Parent and asset ids go to the DAO in one call that sets them to NOT_PENDING, and they are
	 * recorded as succeeded only if it returns true. A false result turns the accepted push into
	 * failure 1244, so the docs are reported as failed even though the server has already received
	 * them.
	 */
	private void commitPushedState() {
		List<String> docIds = new ArrayList<>();
		docIds.addAll(batch.getParentDocs());
		docIds.addAll(batch.getAssetDocs());
		boolean isUpdated = dbHelper
				.updatePendingState(meta.getFilter(), docIds, AppEnums.PendingState.NOT_PENDING.getId());
		if (isUpdated) {
			statusData.setSuccessParentDocs(batch.getParentDocs());
			statusData.setSuccessAssetDocs(batch.getAssetDocs());
			notifyCallback();
		} else {
			reportFailure(1244,
					"Data pushed to server but not able to update state on local DB");
		}
	}

	/**
	 * Logs the code, maps 0 to 1243, and records and logs the message only when one is given.
	 */
	private void reportFailure(int errorCode, String errorMessage) {
		Logger.logError("[CustomReplicationPushExecutor][manageFailureResponse] error with errorCode: " + errorCode);
		int errorFamily;
		if (errorCode == 0) {
			errorFamily = 1243;
		} else {
			errorFamily = errorCode;
		}

		errorStatus.setErrorCode(errorFamily);
		if (errorMessage != null) {
			Logger.logError("[CustomReplicationPushExecutor][manageFailureResponse] errorMessage: " + errorMessage);
			errorStatus.setMessage(errorMessage);
		}
		finishWithStatus();
	}

	/**
	 * Builds a new bundle for each notification, with its error taken from statusData; statusData
	 * holds errorStatus only after finishWithStatus has run.
	 */
	private void notifyCallback() {
		ReplicationBundle bundle = new ReplicationBundle();
		bundle.setBatch(batch);
		bundle.setStatusData(statusData);
		bundle.setError(statusData.getError());
		pushCallback.onPushCompleted(bundle);
	}

	@Override
	public void onError(Exception e) {
		// The cause is stored first, so the 1235 cancellation report carries it.
		errorStatus.setCause(e);
		cancel();
	}

	@Override
	public void execute() {
		NetworkRequest req = createRequest();
		networkHelper.sendRequest(req, this);
	}

	/**
	 * Reports 1235 right away and sets the flag that makes a later reply only log.
	 */
	@Override
	public void cancel() {
		Logger.logError("[CustomReplicationPushExecutor][cancel] cancelled");
		cancelled = true;
		reportFailure(1235, "Push replication cancelled by user");
	}

	/**
	 * An IO_EXCEPTION error type maps to 1233 with a fixed message, while other failures pass on
	 * the status code and body, with 0 becoming 1243.
	 */
	@Override
	public void onFailure(NetworkResponse error) {

		// Cancel already notified the callback, so a late failure must not notify again.
		if (cancelled) {
			Logger.logError("[CustomReplicationPushExecutor][onFailure] Task is cancelled, failure response sent through cancelled method");
		} else if (error.getErrorType() == ErrorCode.IO_EXCEPTION) {
			reportFailure(1233, "Not connected to internet");

		} else {
			reportFailure(error.getStatusCode(), error.getBody());
		}
	}

	/**
	 * An unparseable reply, or an unsuccessful one without an error object, reports 1243. A
	 * successful flag commits the pending state, and any other error is logged and then either
	 * resent or reported.
	 */
	@Override
	public void onSuccess(NetworkResponse response) {

		if (cancelled) {
			Logger.logError("[CustomReplicationPushExecutor][onSuccess] Task is cancelled, failure response sent through cancelled method");
			return;
		}

		PushResponse pushResponse = jsonUtils.fromJson(response.getBody(), PushResponse.class);
		if (pushResponse == null) {
			reportFailure(1243, null);
		} else if (pushResponse.isSuccessful()) {
			 commitPushedState();
		} else {
			ErrorResponse errorInfo = pushResponse.getError();
			if (errorInfo == null) {
				reportFailure(1243, null);
			} else {
				int errorCode = errorInfo.getCode();
				String errorMessage = errorInfo.getMessage();
				Logger.logError("[CustomReplicationPushExecutor][onSuccess] error in push replication with errorCode: " + errorCode + " and error message: " + errorMessage);
				// Code 701 flips the filter's forceAccept, so false becomes true, and runs execute
				// again on this same executor. The request is rebuilt from meta with the flipped
				// flag, the 701 reply itself notifies no callback, and the resend's outcome
				// arrives through onSuccess or onFailure.
				if (errorInfo.getCode() == 701) {
					// Toggle force accept and send the push again
					boolean isForcedAcceptEnable = meta.getFilter().isForceAccept();
					meta.getFilter().setForceAccept(!isForcedAcceptEnable);
					execute();
				} else {
					reportFailure(errorCode, errorMessage);
				}
			}
		}
	}

}
