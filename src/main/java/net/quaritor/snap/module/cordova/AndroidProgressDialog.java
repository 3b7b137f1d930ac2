/*
 * Provides one shared spinner dialog whose style, layout and view ids are looked up by name in the
 * host package at runtime. getInstance creates the static instance on first use and resetInstance
 * clears it. show rebuilds the content of that instance, sets or hides the message, shows it, and
 * then makes the window transparent, undimmed and centred before it notifies the optional Cordova
 * callback. setMessage changes the text of a dialog that is already built, and the spinner
 * animation is started on each window focus change.
 */
package net.quaritor.snap.module.cordova;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;

public class AndroidProgressDialog extends Dialog {
    /**
     * Shared by all callers; getInstance and show assign it, and only resetInstance clears it.
     */
    private static AndroidProgressDialog instance;
    /**
     * The context this dialog was built with; show compares it with the caller's context to decide
     * whether to build a new instance.
     */
    Context context;

    private AndroidProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Re-use progress context.
     *
     * @param mContext Progress context
     * @return Hud dialog instance
     */
    public static AndroidProgressDialog getInstance(Context mContext) {
        if (instance == null) {
            // getIdentifier returns 0 when the host package has no style by this name.
            int id = mContext.getResources().getIdentifier(
                    "AndroidProgressDialogStyle", "style",
                    mContext.getPackageName());

            // Only the first call creates the dialog; later calls return it unchanged, even when
            // mContext differs.
            instance = new AndroidProgressDialog(mContext, id);
        }

        return instance;
    }

    public static void resetInstance() {
        // The next getInstance call then builds a new dialog; a dialog that is already shown is
        // not dismissed here.
        instance = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus; the layout must hold this view with an
        // AnimationDrawable background, or the lookup, cast or start call fails.
        ImageView imageView = findViewById(context.getResources().getIdentifier(
                "spinnerImageView", "id", context.getPackageName()));
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    public void setMessage(CharSequence message) {
        // A null or empty message leaves the current text and visibility as they are, so this call
        // never hides the message view.
        if (message != null && message.length() > 0) {
            // show may have set this view to GONE for an empty first message, so it is made
            // visible before the text is set.
            findViewById(context.getResources().getIdentifier("message", "id",
                    context.getPackageName())).setVisibility(View.VISIBLE);
            TextView txt = findViewById(context.getResources().getIdentifier(
                    "message", "id", context.getPackageName()));
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * Display customized AndroidProgressDialog spinner.
     *
     * @param mContext           Progress context
     * @param message            Message to be displayed
     * @param indeterminate      indeterminate
     * @param cancelable         cancelable
     * @param cancelListener     a listener
     * @param callbackHandler    callback notified once the dialog is shown
     *
     * @return AndroidProgressDialog instance
     */
    public AndroidProgressDialog show(Context mContext, CharSequence message,
                                      boolean indeterminate, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener, CallbackContext callbackHandler) {
        int id = mContext.getResources().getIdentifier(
                "AndroidProgressDialogStyle", "style", mContext.getPackageName());

        // Compares against this dialog's own context, not the stored instance's, so calling show
        // on a dialog built for another context replaces the shared instance.
        if (instance == null || this.context != mContext) {
            instance = new AndroidProgressDialog(mContext, id);
        }

        instance.setTitle("");
        // The content is set again on every call, so a message view hidden by an earlier call
        // starts fresh before the check below.
        instance.setContentView(mContext.getResources().getIdentifier(
                "progress_hud", "layout", mContext.getPackageName()));

        if (message == null || message.length() == 0) {
            instance.findViewById(mContext.getResources().getIdentifier("message", "id",
                    mContext.getPackageName())).setVisibility(View.GONE);
        } else {
            TextView txt = instance.findViewById(mContext.getResources().
                    getIdentifier("message", "id", mContext.getPackageName()));
            txt.setText(message);
        }

        instance.setCancelable(cancelable);
        instance.setOnCancelListener(cancelListener);
        instance.show();

        Window window = instance.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // setDecorFitsSystemWindows exists only from API 30 (R), which is why the version is
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                 window.setDecorFitsSystemWindows(false);
            }

            // These params only hold values: their width, height, gravity and animation are copied
            // onto the window one by one, which gives a centred, content-sized dialog with no open
            // or close animation.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.windowAnimations = 0;
            window.setLayout(layoutParams.width, layoutParams.height);
            window.setGravity(layoutParams.gravity);
            window.setWindowAnimations(layoutParams.windowAnimations);
        }
        // The callback is optional; when one is given, it succeeds only after the dialog is shown
        // and styled.
        if (callbackHandler != null) {
            callbackHandler.success();
        }
        return instance;
    }

}
