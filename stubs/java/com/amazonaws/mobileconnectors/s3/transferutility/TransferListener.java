// Stand-in for the AWS Android SDK's TransferListener (the SDK is not served by Maven Central).
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
