package net.quaritor.snap.utils;

import app.network.NetworkResponse;

/** Told the outcome of a request sent through NetworkHelper. */
public interface NetworkCallback {
    void onSuccess(NetworkResponse response);

    void onFailure(NetworkResponse response);
}
