// Stand-in for the AWS Android SDK's TransferUtility (the SDK is not served by Maven Central, and
// there is no S3 here): an upload is an HTTP PUT of the file to <endpoint><key>, the files folder
// of the tenant server stand-in, which serves it back under the same key. Each upload runs on its
// own thread and ends in COMPLETED, FAILED or CANCELED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, TransferObserver> TRANSFERS = new ConcurrentHashMap<>();

    private final String endpoint;
    private final String bearerToken;

    /** endpoint ends with a separator; bearerToken authorises the PUT (may be null). */
    public TransferUtility(String endpoint, String bearerToken) {
        this.endpoint = endpoint;
        this.bearerToken = bearerToken;
    }

    public TransferObserver upload(String key, File file) {
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        TRANSFERS.put(observer.getId(), observer);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + key).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                if (bearerToken != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                int status = connection.getResponseCode();
                try (InputStream ignored = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (status >= 300) {
                        throw new IOException("upload of " + key + " answered " + status);
                    }
                }
                observer.complete(file.length());
            } catch (IOException e) {
                observer.fail(e);
            } finally {
                TRANSFERS.remove(observer.getId());
            }
        }, "s3-upload-" + observer.getId()).start();
        return observer;
    }

    public boolean cancel(int id) {
        TransferObserver observer = TRANSFERS.remove(id);
        if (observer != null) {
            observer.cancel();
        }
        return observer != null;
    }
}
