package net.quaritor.snap.utils;

import android.net.Uri;

import java.io.File;

import app.network.NetworkRequest;
import net.quaritor.snap.model.AppDownloadInfo;
import net.quaritor.snap.model.FileDownloadInfo;
import net.quaritor.snap.module.appsyncmanager.DownloadCallback;
import net.quaritor.snap.module.appsyncmanager.DownloadListener2;

/**
 * The app's HTTP client towards the tenants' servers (implemented by NetworkHelperImpl, bound in
 * AppGuiceModule). The default methods are the other names the callers send requests under.
 */
public interface NetworkHelper {

    void post(NetworkRequest request, NetworkCallback callback);

    void get(NetworkRequest request, NetworkCallback callback);

    void put(NetworkRequest request, NetworkCallback callback);

    /** Sends the request with the verb it carries. */
    void performRequest(NetworkRequest request, NetworkCallback callback);

    /** Multipart POST of a zipped event-log file. */
    void uploadEventLogs(NetworkRequest request, NetworkCallback callback, File uploadEventLogsZipFile);

    void downloadToUri(Uri uri, String url, DownloadListener2 downloadListener) throws InterruptedException;

    void downloadApp(AppDownloadInfo appDownloadInfo, DownloadCallback downloadCallback) throws InterruptedException;

    void downloadFile(FileDownloadInfo fileDownloadInfo, boolean isAssetData, DownloadListener2 downloadListener) throws InterruptedException;

    default void sendRequest(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void execute(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void executeRequest(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void request(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void requestAsync(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void sendRequestAsync(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void send(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void fetch(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }

    default void executeGet(NetworkRequest request, NetworkCallback callback) {
        get(request, callback);
    }

    default void sendGetRequest(NetworkRequest request, NetworkCallback callback) {
        get(request, callback);
    }

    default void executePost(NetworkRequest request, NetworkCallback callback) {
        post(request, callback);
    }

    default void sendPostRequest(NetworkRequest request, NetworkCallback callback) {
        post(request, callback);
    }

    default void executePut(NetworkRequest request, NetworkCallback callback) {
        put(request, callback);
    }

    default void enqueueUpload(NetworkRequest request, NetworkCallback callback, File uploadEventLogsZipFile) {
        uploadEventLogs(request, callback, uploadEventLogsZipFile);
    }

    default void download(FileDownloadInfo fileDownloadInfo, boolean isAssetData, DownloadListener2 downloadListener) throws InterruptedException {
        downloadFile(fileDownloadInfo, isAssetData, downloadListener);
    }

    /** Sends a probe (the caller asks for the first bytes only) to learn whether a file is there. */
    default void checkFile(NetworkRequest request, NetworkCallback callback) {
        performRequest(request, callback);
    }
}
