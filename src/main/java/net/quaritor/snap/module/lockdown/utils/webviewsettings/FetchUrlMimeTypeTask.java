/*
 * Runs on its own thread. It sends an HTTP HEAD request to the URL with the given user agent and
 * cookies, and when the response is 200 it reads the content type and the Content-Disposition
 * header. It then builds a DownloadManager request for the same URL and enqueues it. When a MIME
 * type was obtained, prepareDownloadRequest may refine a generic type from the URL's extension,
 * adds cookie and user-agent headers, and sets a file in the public Downloads directory. After a
 * non-200 response, which also shows a short toast, or an IOException, which is logged, the
 * request is still enqueued without those settings.
 */
package net.quaritor.snap.module.lockdown.utils.webviewsettings;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quaritor.snap.R;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A helper utility. Download helper to perform a HTTP HEAD request to
 * <code>url</code> in a new thread, and then enqueue a new download
 * with the DownloadManager.
 *
 */
public class FetchUrlMimeTypeTask extends Thread {

    /**
     * Generic types, matched case-insensitively, that prepareDownloadRequest replaces with a type
     * guessed from the URL's file extension when one is known.
     */
    private static final String PLAIN_TEXT_MIME = "text/plain";

    private static final String OCTET_STREAM_MIME = "application/octet-stream";

    private static final int HTTP_OK = 200;

    private final UiHelper uiHelper;

    private final Context appContext;

    private final String url;

    private final String cookies;

    private final String userAgent;

    /**
     * @param appContext
     *            context used to retrieve the app's resources and enqueue the download
     * @param url
     *            URL to use for the HEAD request
     * @param cookies
     *            cookie source
     * @param userAgent
     *            Browser user agent
     */
    public FetchUrlMimeTypeTask(final Context appContext, final String url, final String cookies, final String userAgent, final UiHelper uiHelper) {
        // Keeps only the application context, so the running thread holds no activity or other
        // short-lived context.
        this.appContext = appContext.getApplicationContext();
        this.url = url;
        this.cookies = cookies;
        this.userAgent = userAgent;
        this.uiHelper = uiHelper;
    }

    private void prepareDownloadRequest(final String inputMimeType, final String contentDisposition, final DownloadManager.Request request) {
        String mimeType = inputMimeType;
        // Example: a server answering application/octet-stream for a URL ending in .pdf gets
        // application/pdf from MimeTypeMap, and that type is set on the request. setMimeType is
        // called only when such a refined type is found; any other type is used only for the
        // file-name guess.
        if (PLAIN_TEXT_MIME.equalsIgnoreCase(mimeType) || OCTET_STREAM_MIME.equalsIgnoreCase(mimeType)) {
            // Generic MIME types are refined from the URL's file extension.

            String newMimeType = android.webkit.MimeTypeMap.getSingleton().
                    getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(url));
            if (newMimeType != null) {
                mimeType = newMimeType;
                request.setMimeType(mimeType);
            }
        }

        // guessFileName combines the URL, the Content-Disposition value, which may be null, and
        // the MIME type to choose a name and extension.
        final String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // Unlike the HEAD request, these headers are added without checking for null or empty
        // values.
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, filename);

    }

    /**
     * Strips parameters at the first semicolon, so "text/html; charset=UTF-8" becomes "text/html";
     * returns null when the server sent no Content-Type.
     */
    @Nullable
    private static String getMimeTypeFromConnection(@NotNull final HttpURLConnection connection) {
        String mimeType = connection.getContentType();
        if (mimeType != null) {
            final int semicolonIndex = mimeType.indexOf(';');
            if (semicolonIndex != -1) {
                mimeType = mimeType.substring(0, semicolonIndex);
            }
        }
        return mimeType;
    }

    /**
     * Enqueuing hands the transfer to the system DownloadManager, which performs the actual
     * download.
     */
    private void enqueueDownload(final DownloadManager.Request request) {
        ((DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void run() {

        // Built before the HEAD request so the same request can be enqueued even when that request
        // fails.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String mimeType = null;
        String contentDisposition = null;

        HttpURLConnection connection = null;
        try {
            final URL requestUrl = new URL(url);
            connection = (HttpURLConnection)requestUrl.openConnection();
            // HEAD asks only for headers, so the type and disposition are learned without
            // downloading the body.
            connection.setRequestMethod("HEAD");

            if (null != userAgent) {
                connection.addRequestProperty("User-Agent", userAgent);
            }

            // A Cookie header is sent only for a non-null, non-empty cookie string.
            if ((null != cookies) && (cookies.length() > 0)) {
                connection.addRequestProperty("Cookie", cookies);
            }

            final int responseCode = connection.getResponseCode();

            // Any status other than 200 leaves mimeType and contentDisposition null, so the
            // request is enqueued unprepared.
            if (responseCode == HTTP_OK) {
                mimeType = getMimeTypeFromConnection(connection);
                contentDisposition = connection.getHeaderField("Content-Disposition");
            } else {
                uiHelper.showToastResource(R.string.str_failure_download_resource_short, Toast.LENGTH_SHORT);
            }
        } catch (@NotNull final IOException ioException) {
            Logger.logException("[FetchUrlMimeType][run] Download failed", ioException);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the HEAD connection before the
                // download is enqueued.
                connection.disconnect();
            }
        }

        // With no MIME type, no headers or destination are set and DownloadManager uses its
        // defaults for the bare URL.
        if (mimeType != null) {
            prepareDownloadRequest(mimeType, contentDisposition, request);
        }

        enqueueDownload(request);
    }
}
