/*
 * Flattens NetworkRequest objects into FailedNetworkRequestEntity rows in the global database and
 * rebuilds them as FailedNetworkRequest objects for resending. insert keeps one row per id and
 * counts repeat failures. getAll and getFailedRequests map rows back through toFailedRequests and
 * toNetworkRequest, and delete removes the row found by the request's id. A null URL, enum field
 * or environment id is written as an empty string, and the read side treats an empty string as
 * unset.
 */
package net.quaritor.snap.database.room.dao.failednetworkrequests;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.network.AuthType;
import app.network.FailedNetworkRequest;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.RequestType;
import app.network.queue.FailedNetworkRequestEntity;
import net.quaritor.snap.database.RoomDatabaseProvider;

/**
 * Stores network requests that failed for want of a connection in the global database, so that
 * they can be sent again later, and hands them back as FailedNetworkRequest objects.
 */
public class FailedNetworkRequestsDaoManager {

    /**
     * One shared Gson writes the header map and parses it back, so both sides use the same JSON
     * form.
     */
    private static final Gson GSON = new Gson();

    private final RoomDatabaseProvider roomDatabaseProvider;

    @Inject
    public FailedNetworkRequestsDaoManager(RoomDatabaseProvider roomDatabaseProvider) {
        this.roomDatabaseProvider = roomDatabaseProvider;
    }

    /**
     * Fetched again for each operation, so every call goes to whatever global database the
     * provider returns at that moment.
     */
    private FailedNetworkRequestDao getDao() {
        return roomDatabaseProvider.getGlobalDatabase().getFailedNetworkRequestsDao();
    }

    /**
     * Records the request under id, replacing an earlier record with the same id, so a request
     * that fails again keeps one row with its resend count raised.
     */
    public void insert(String id, String widgetId, String environmentId, int appId, int statusCode,
                       NetworkRequest networkRequest) {
        FailedNetworkRequestDao dao = getDao();
        // Looking up the old row first decides both the resend count and whether to insert or
        // update.
        FailedNetworkRequestEntity existing = dao.getById(id);
        // The resend count starts at 0 and grows by one for each repeat: a row stored with 1 that
        // fails again is rewritten with 2.
        FailedNetworkRequestEntity entity = toEntity(id, widgetId, environmentId, appId, statusCode,
                existing == null ? 0 : existing.getResendAttemptCount() + 1, networkRequest);
        if (existing == null) {
            dao.insert(entity);
        } else {
            dao.update(entity);
        }
    }

    public List<FailedNetworkRequest> getAll() {
        return toFailedRequests(getDao().getAll());
    }

    public List<FailedNetworkRequest> getFailedRequests(int appId, String widgetId) {
        return toFailedRequests(getDao().getByAppIdAndWidgetId(appId, widgetId));
    }

    /**
     * Only the request's id is used; when no row has that id, nothing happens.
     */
    public void delete(FailedNetworkRequest failedNetworkRequest) {
        FailedNetworkRequestDao dao = getDao();
        FailedNetworkRequestEntity entity = dao.getById(failedNetworkRequest.getId());
        if (entity != null) {
            dao.delete(entity);
        }
    }

    private static FailedNetworkRequestEntity toEntity(String id, String widgetId, String environmentId,
                                                       int appId, int statusCode, int resendAttemptCount,
                                                       NetworkRequest request) {
        // A null URL, method, request type or auth type becomes an empty string; the body, file
        // path, query string, cookie and device id pass through as they are.
        HttpMethod method = request.getHttpMethod();
        RequestType requestType = request.getRequestType();
        AuthType authType = request.getAuthType();
        // Headers are stored as JSON, and the last attempt time is the current epoch milliseconds,
        // so each insert or update refreshes it.
        return new FailedNetworkRequestEntity(id, widgetId,
                request.getUrl() == null ? "" : request.getUrl(),
                method == null ? "" : method.name(),
                GSON.toJson(request.getHeaders()),
                request.getBody(),
                request.getFilePath(),
                request.getQueryString(),
                request.getCookie(),
                request.getDeviceId(),
                requestType == null ? "" : requestType.name(),
                request.shouldLogResponseDetail(),
                authType == null ? "" : authType.name(),
                request.getRetryCount(),
                request.getConnectionTimeout(),
                request.shouldClearBlockedState(),
                environmentId == null ? "" : environmentId,
                appId,
                statusCode,
                resendAttemptCount,
                System.currentTimeMillis());
    }

    /**
     * Returns a new list in the order the DAO gave the rows; no rows give an empty list.
     */
    private static List<FailedNetworkRequest> toFailedRequests(List<FailedNetworkRequestEntity> entities) {
        List<FailedNetworkRequest> requests = new ArrayList<>();
        for (FailedNetworkRequestEntity entity : entities) {
            FailedNetworkRequest request = new FailedNetworkRequest();
            request.setId(entity.getFailedNetworkRequestId());
            request.setWidgetId(entity.getWidgetId());
            request.setEnvironmentId(entity.getEnvironmentId());
            request.setAppId(entity.getAppId());
            request.setLastStatusCode(entity.getLastStatusCode());
            request.setResendAttemptCount(entity.getResendAttemptCount());
            // The stored epoch milliseconds become a Date again.
            request.setLastAttemptTime(new Date(entity.getLastAttemptTime()));
            request.setNetworkRequest(toNetworkRequest(entity));
            requests.add(request);
        }
        return requests;
    }

    private static NetworkRequest toNetworkRequest(FailedNetworkRequestEntity entity) {
        NetworkRequest request = new NetworkRequest();
        request.setUrl(entity.getUrl());
        // An empty verb means the method was null, so it is left unset; any other value must still
        // name an HttpMethod constant, or valueOf throws.
        if (!entity.getVerb().isEmpty()) {
            request.setHttpMethod(HttpMethod.valueOf(entity.getVerb()));
        }
        // A null header map was written as JSON null, which parses back to null, hence the check
        // below.
        Map<String, String> headers = GSON.fromJson(entity.getHeaders(),
                new TypeToken<Map<String, String>>() { }.getType());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        request.setBody(entity.getBody());
        // A stored file path becomes the upload file; without one, no file is attached.
        if (entity.getFileUri() != null) {
            request.setUploadFile(new File(entity.getFileUri()));
        }
        request.setQueryString(entity.getGetParams());
        request.setCookie(entity.getCookie());
        request.setDeviceId(entity.getDeviceId());
        // Request type and auth type follow the same empty-means-unset rule as the verb.
        if (!entity.getRequestType().isEmpty()) {
            request.setRequestType(RequestType.valueOf(entity.getRequestType()));
        }
        request.setLogResponseDetail(entity.getWriteResponseDebugLogs());
        if (!entity.getAuthorizationType().isEmpty()) {
            request.setAuthType(AuthType.valueOf(entity.getAuthorizationType()));
        }
        request.setRetryCount(entity.getRetryCount());
        request.setTimeout(entity.getConnectionTimeout());
        request.setClearBlockedState(entity.getUpdateBlockedArchivedStatusOnSuccess());
        return request;
    }
}
