package net.quaritor.snap.module.datasyncengine.s3executors.aws;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.inject.Inject;

import app.sync.CognitoSessionConfig;
import preferences.AppSharedPreferences;

/**
 * Makes the S3 TransferUtility of a Cognito session. Assets are kept under the tenant server's
 * files folder ({serverUrl}files/), where the server serves them back by the same key.
 */
public class AwsTransferUtilsProvider {
    private final AppSharedPreferences appSharedPreferences;

    @Inject
    AwsTransferUtilsProvider(AppSharedPreferences appSharedPreferences) {
        this.appSharedPreferences = appSharedPreferences;
    }

    public TransferUtility getTransferUtility(CognitoSessionConfig session) {
        return new TransferUtility(appSharedPreferences.getServerUrl(session.getDeviceId()) + "files/", session.getToken());
    }
}
