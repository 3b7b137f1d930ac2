package callbacks;

/** A value read from the device-management agent (MobiControlHelper), or why it could not be read. */
public interface DeviceDetailsCallback {
    void onSuccess(String value);

    void onError(String error);
}
