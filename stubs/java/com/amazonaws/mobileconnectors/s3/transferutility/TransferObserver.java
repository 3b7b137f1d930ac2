// Stand-in for the AWS Android SDK's TransferObserver (the SDK is not served by Maven Central): one
// transfer, which tells its listener how it went.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Keeps one transfer's state and tells its listener of completion, failure or cancellation;
 * progress is reported only once, at completion, and a cancelled transfer ignores later results.
 */
public class TransferObserver {
    private final int id;
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;
    private Exception error;
    private long bytesTotal;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** A listener set after the transfer ended is told its end at once. */
    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (state == TransferState.COMPLETED) {
            listener.onProgressChanged(id, bytesTotal, bytesTotal);
            listener.onStateChanged(id, state);
        } else if (state == TransferState.FAILED) {
            listener.onError(id, error);
            listener.onStateChanged(id, state);
        } else if (state == TransferState.CANCELED) {
            listener.onStateChanged(id, state);
        }
    }

    synchronized void complete(long bytes) {
        if (state == TransferState.CANCELED) {
            return;
        }
        state = TransferState.COMPLETED;
        bytesTotal = bytes;
        if (listener != null) {
            listener.onProgressChanged(id, bytes, bytes);
            listener.onStateChanged(id, state);
        }
    }

    synchronized void fail(Exception e) {
        if (state == TransferState.CANCELED) {
            return;
        }
        state = TransferState.FAILED;
        error = e;
        if (listener != null) {
            listener.onError(id, e);
            listener.onStateChanged(id, state);
        }
    }

    synchronized void cancel() {
        if (state == TransferState.COMPLETED || state == TransferState.FAILED) {
            return;
        }
        state = TransferState.CANCELED;
        if (listener != null) {
            listener.onStateChanged(id, state);
        }
    }
}
