/*
 * Requests presigned S3 URLs for a list of asset doc ids and hands the answer to one
 * S3PresignedUrlCallback. fetchPresignedUrl stores the callback and sends a POST through
 * NetworkHelper with this object as the NetworkCallback. onSuccess and onFailure then funnel into
 * deliverResult, with -1 as the code on success, 1233 for an IO exception and the HTTP status code
 * otherwise.
 */
package net.quaritor.snap.module.datasyncengine.s3executors;

import com.google.inject.Inject;

import callbacks.S3PresignedUrlCallback;
import dialogs.ErrorCode;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import app.replication2.ReplicationFilter;
import app.sync.DocumentDeleteRequest;
import app.sync.ServiceResponse;

import java.util.List;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class S3PresignedUrlFetcher implements NetworkCallback {

	private final AppSharedPreferences appPrefs;
	private final NetworkHelper networkHelper;
	private final GsonHelper gsonHelper;
	/**
	 * Replaced on each fetchPresignedUrl call, so one instance should have only one request
	 * outstanding. An earlier request's answer would otherwise go to the newer callback.
	 */
	private S3PresignedUrlCallback callback;

	@Inject
	S3PresignedUrlFetcher(AppSharedPreferences appPrefs, NetworkHelper networkHelper, GsonHelper gsonHelper) {

		this.appPrefs = appPrefs;
		this.networkHelper = networkHelper;
		this.gsonHelper = gsonHelper;
	}

	@Override
	public void onFailure(NetworkResponse networkResponse) {
		// Transport failures carry no parsed body.
		handleResponse(null, networkResponse);
	}

	@Override
	public void onSuccess(NetworkResponse networkResponse) {

		final String responseString = networkResponse.getBody();

		// A missing or empty body is treated as a failure with no parsed response.
		if (responseString != null && !responseString.isEmpty()) {
			final ServiceResponse s3PresignedUrlResponse =
					gsonHelper.fromJson(responseString, ServiceResponse.class);
			if (s3PresignedUrlResponse.isSuccessful()) {
				deliverResult(true,
						s3PresignedUrlResponse,
						-1);
			} else {
				// A body that parses but reports failure is passed on, so the caller can still
				// inspect it.
				handleResponse(s3PresignedUrlResponse, networkResponse);
			}
		} else {
			handleResponse(null, networkResponse);
		}
	}

	private NetworkRequest buildPresignedUrlRequest(ReplicationFilter customReplicationFilter,
													List<String> assetDocIds) {
		final NetworkRequest request = new NetworkRequest();
		request.setMethod(HttpMethod.POST);
		final String deviceId = customReplicationFilter.getDeviceId();
		request.setDeviceId(deviceId);
		// The base URL is taken per device from preferences.
		request.setUrl(appPrefs.getBaseUrl(deviceId) + "getAssetPresignedUrl");
		request.setBody(buildRequestBody(customReplicationFilter, assetDocIds));
		return request;
	}

	private String buildRequestBody(ReplicationFilter customReplicationFilter, List<String> assetDocIdsList) {
		// The body reuses DocumentDeleteRequest for its app id, environment id and doc ids fields,
		// serialized to JSON.
		final DocumentDeleteRequest bodyRequest = new DocumentDeleteRequest();
		bodyRequest.setAppId(customReplicationFilter.getAppId());
		bodyRequest.setEnvId(customReplicationFilter.getEnvironmentId());
		bodyRequest.setDocIds(assetDocIdsList);
		return gsonHelper.toJson(bodyRequest);
	}

	private void handleResponse(ServiceResponse customReplicationS3PresignedUrlResponse,
								NetworkResponse networkResponse) {

		// IO errors map to 1233 whatever the status code. Other failures pass the HTTP status code
		// through.
		if (networkResponse.getErrorType() == ErrorCode.IO_EXCEPTION) {
			deliverResult(false,
					customReplicationS3PresignedUrlResponse, 1233);
			return;
		}
		deliverResult(false,
				customReplicationS3PresignedUrlResponse,
				networkResponse.getStatusCode());
	}

	private void deliverResult(boolean isSuccess,
							   ServiceResponse s3PresignedUrlResponse,
							   int errorCode) {
		callback.onPresignedUrlFetched(isSuccess,
				s3PresignedUrlResponse,
				errorCode);
	}

	public void fetchPresignedUrl(ReplicationFilter customReplicationFilter,
								  List<String> assetDocIdsList,
								  S3PresignedUrlCallback s3PresignedUrlCallback) {
		this.callback = s3PresignedUrlCallback;
		networkHelper.sendRequest(buildPresignedUrlRequest(customReplicationFilter, assetDocIdsList), this);
	}

}
