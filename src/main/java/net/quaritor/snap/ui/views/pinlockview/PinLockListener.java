package net.quaritor.snap.ui.views.pinlockview;

/** Told by PinLockView as digits are entered and removed. */
public interface PinLockListener {
    /** The PIN reached the set length. */
    void onComplete(String pin);

    /** The last digit was removed. */
    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
