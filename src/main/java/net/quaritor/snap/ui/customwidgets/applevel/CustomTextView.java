/*
 * AppCompatTextView subclass that adds no behaviour: each of its three constructors hands its
 * arguments to the matching superclass constructor, so layouts can inflate it by this class name.
 */
package net.quaritor.snap.ui.customwidgets.applevel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's own AppCompatTextView, used in its layouts and dialogs. */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
