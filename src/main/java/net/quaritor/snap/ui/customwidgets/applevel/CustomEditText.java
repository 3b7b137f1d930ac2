/*
 * AppCompatEditText subclass that adds no behaviour: each of its three constructors hands its
 * arguments to the matching superclass constructor, so layouts can inflate it by this class name.
 */
package net.quaritor.snap.ui.customwidgets.applevel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's own AppCompatEditText, used in its layouts and dialogs. */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
