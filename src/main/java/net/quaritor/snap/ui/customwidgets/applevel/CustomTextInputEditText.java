/*
 * TextInputEditText subclass that adds no behaviour: each of its three constructors hands its
 * arguments to the matching superclass constructor, so layouts and text input fields can inflate
 * it by this class name.
 */
package net.quaritor.snap.ui.customwidgets.applevel;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/** The app's own TextInputEditText, used in its layouts and dialogs. */
public class CustomTextInputEditText extends TextInputEditText {

    public CustomTextInputEditText(Context context) {
        super(context);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
