package callbacks;

/** Told when the deletion of a tenant (device) that a screen asked for has finished. */
public interface DeleteDeviceCallback {
    void onComplete();
}
