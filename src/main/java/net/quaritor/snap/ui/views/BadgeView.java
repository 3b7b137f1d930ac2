package net.quaritor.snap.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A count shown over an icon (the unread announcements in the app's toolbar). */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
