// Stand-in for the AWS Android SDK's TransferState (the SDK is not served by Maven Central): the
// states a transfer reports to its TransferListener.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    WAITING_FOR_NETWORK,
    COMPLETED,
    CANCELED,
    FAILED
}
