/*
 * A dialog that asks the user for a name and password for an HTTP authentication request, with the
 * host and realm shown in the title. Sign-in passes the entered text to the WebView's
 * HttpAuthHandler. The cancel button and the back key both just dismiss. The dismiss listener
 * cancels the handler whenever the dialog closes without a sign-in, so closing it by any route
 * gives the handler one answer.
 */
package net.quaritor.snap.module.lockdown.utils.webviewsettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.Button;
import android.widget.EditText;

import net.quaritor.snap.R;

public class HttpAuthDialog extends Dialog {
    private final HttpAuthHandler authHandler;
    /**
     * True once the handler has been answered; guards the dismiss listener against a second
     * answer.
     */
    private boolean handled;
    private final EditText nameField;
    private final EditText passwordField;

    public HttpAuthDialog(final Context context, final HttpAuthHandler handler, final String host, final String realm) {
        super(context);

        authHandler = handler;
        setContentView(R.layout.mclockdown_http_auth_dialog);
        setTitle(context.getString(R.string.http_auth_title, host, realm));

        nameField = (EditText)findViewById(R.id.edit_http_auth_name);
        passwordField = (EditText)findViewById(R.id.edit_http_auth_password);

        Button signIn = (Button)findViewById(R.id.btn_http_auth_signin);
        Button cancel = (Button)findViewById(R.id.btn_http_auth_cancel);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (authHandler != null) {
                    authHandler.proceed(nameField.getText().toString(),
                            passwordField.getText().toString());
                }
                // Set before dismiss(), because dismiss fires the listener, which would otherwise
                // also cancel the request that was just sent.
                handled = true;
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Routes cancel through the same dismiss path as the back key, so both end in the
                // listener's cancel call.
                onBackPressed();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (!handled) {
                    authHandler.cancel();
                    handled = true;
                }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a plain dismiss; the handler is cancelled by
        // the dismiss listener, not here.
        dismiss();
    }
}
