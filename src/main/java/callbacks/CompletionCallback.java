package callbacks;

/** Told when a step that a screen waits for is done (PinLockActivity.CompletionCallback is this type). */
public interface CompletionCallback {
    void onComplete();
}
