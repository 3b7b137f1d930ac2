package callbacks;

/** Told when the PIN set-up step is over (set, skipped or not needed). */
public interface PinSetupCallback {
    void moveToNext();
}
