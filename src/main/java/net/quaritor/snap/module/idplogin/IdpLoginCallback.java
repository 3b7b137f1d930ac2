package net.quaritor.snap.module.idplogin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.businessdata.BusinessUserDetailResponse;

/** The outcome of fetching the signed-in user's details (roles, permissions) after an IdP login. */
public interface IdpLoginCallback {
    void onSuccess(@Nullable BusinessUserDetailResponse userDetailResponse);

    void onFailed(int errorCode, @NonNull String errorMessage);
}
