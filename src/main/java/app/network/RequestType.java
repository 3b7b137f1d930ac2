package app.network;

/** Requests that NetworkHelperImpl, the token helpers and the device-error handler treat specially. */
public enum RequestType {
    APP_STATE_UPDATE,
    SYNC_PAYLOAD,
    UNENROLL_TENANT,
    DEVICE_REFRESH_TOKEN,
    USER_REFRESH_TOKEN
}
