/*
 * Horizontal row of plain views used as PIN dots. setPinLength rebuilds the row with one 12dp dot
 * per digit, and updateDot paints the first n dots with the filled colour and the rest with the
 * empty one. Both are package-private and driven by PinLockView. indicatorType is only stored and
 * returned.
 */
package net.quaritor.snap.ui.views.pinlockview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** One dot per PIN digit; the dots of the entered digits are filled. */
public class IndicatorDots extends LinearLayout {
    private static final int DOT_SIZE_DP = 12;
    private static final int DOT_MARGIN_DP = 6;
    /**
     * Opaque ARGB colours for entered and free dots.
     */
    private static final int FILLED = 0xFF333333;
    private static final int EMPTY = 0xFFCCCCCC;

    private int indicatorType;
    private int pinLength;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** 0: fixed dots, one per digit of the PIN length. */
    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        removeAllViews();
        // dp values scaled by density: at density 2 a dot is 24 px with 12 px on each side.
        int size = (int) (DOT_SIZE_DP * getResources().getDisplayMetrics().density);
        int margin = (int) (DOT_MARGIN_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            addView(dot);
        }
        // The rebuilt row starts all empty; a caller with digits already entered calls updateDot
        // afterwards.
        updateDot(0);
    }

    void updateDot(int entered) {
        // A count above the dot count fills every dot; zero or less fills none.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i < entered ? FILLED : EMPTY);
            getChildAt(i).setBackground(shape);
        }
    }

    public int getPinLength() {
        return pinLength;
    }
}
