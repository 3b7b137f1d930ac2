package callbacks;

import app.aws.CognitoToken;

/** The Cognito token an S3 transfer needs, or the error code. */
public interface TokenFetchCallback {
    void onTokenFetch(boolean isSuccessful, CognitoToken awsToken, int errorCode);
}
