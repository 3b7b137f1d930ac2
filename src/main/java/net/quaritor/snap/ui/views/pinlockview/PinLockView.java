/*
 * The constructor builds a three-column grid of twelve buttons, one of them blank and disabled,
 * and sends each other button's tag to onKey. onKey keeps the digit buffer between empty and
 * pinLength characters, redraws the attached IndicatorDots, then tells the listener. It calls
 * onComplete when the last allowed digit is added, onEmpty when the last digit is removed and
 * onPinChange otherwise. setPinLength and attachIndicatorDots keep the dot count equal to
 * pinLength; clearPin empties the buffer without telling the listener.
 */
package net.quaritor.snap.ui.views.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A PIN keypad: the digits 1-9 and 0 and a delete key. It keeps the digits entered up to the set
 * length and tells its PinLockListener and IndicatorDots of each change.
 */
public class PinLockView extends GridLayout {
    /**
     * Label and tag of the delete key; onKey matches it with equals.
     */
    private static final String DELETE = "\u232B";

    private final StringBuilder pin = new StringBuilder();
    /**
     * Four digits until setPinLength changes it.
     */
    private int pinLength = 4;
    private PinLockListener pinLockListener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        // Fills three columns row by row: 1-3, 4-6, 7-9, then a blank key, 0 and delete.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            // The tag carries the key text so one listener shape serves every key.
            button.setTag(key);
            if (key.isEmpty()) {
                button.setEnabled(false);
            } else {
                button.setOnClickListener(v -> onKey((String) v.getTag()));
            }
            addView(button);
        }
    }

    private void onKey(String key) {
        if (DELETE.equals(key)) {
            // Delete on an empty PIN does nothing and calls no listener.
            if (pin.length() == 0) {
                return;
            }
            pin.deleteCharAt(pin.length() - 1);
            updateDots();
            if (pinLockListener != null) {
                if (pin.length() == 0) {
                    pinLockListener.onEmpty();
                } else {
                    pinLockListener.onPinChange(pin.length(), pin.toString());
                }
            }
            return;
        }
        // Digits beyond the length are dropped, so after onComplete further presses do nothing
        // until delete or clearPin.
        if (pin.length() >= pinLength) {
            return;
        }
        pin.append(key);
        updateDots();
        if (pinLockListener != null) {
            if (pin.length() == pinLength) {
                // With length 4, keys 1, 2, 3 give onPinChange(1, "1"), (2, "12"), (3, "123"); key
                // 4 gives onComplete("1234").
                pinLockListener.onComplete(pin.toString());
            } else {
                pinLockListener.onPinChange(pin.length(), pin.toString());
            }
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        // Rebuilds the dots for the current length, then fills those already entered.
        indicatorDots.setPinLength(pinLength);
        updateDots();
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        // A shorter length cuts the entered digits: "1234" set to 3 becomes "123", and the
        // listener is not told.
        if (pin.length() > pinLength) {
            pin.setLength(pinLength);
        }
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
            updateDots();
        }
    }

    public int getPinLength() {
        return pinLength;
    }

    /** Drops the digits entered so far. */
    public void clearPin() {
        // The listener gets no call here, not even onEmpty.
        pin.setLength(0);
        updateDots();
    }
}
