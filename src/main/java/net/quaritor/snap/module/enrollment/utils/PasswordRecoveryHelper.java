/*
 * Runs a forgot-password dialog. startRecovery stores the activity, callback, prefilled username
 * and deployment id, then builds a dialog where the user enters an email address. A valid address
 * is sent through a ForgotPasswordTask queued on the task pool. The task's callback hops back to
 * the UI thread, where the JSON reply is parsed and either switches the dialog to a confirmation
 * view or shows the first returned error. The confirmation view offers a resend link that repeats
 * the request flagged as a retry, which routes its reply to a separate handler. Every other method
 * reads the fields startRecovery sets, so it must run first.
 */
package net.quaritor.snap.module.enrollment.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.module.deployment.DeploymentInfoProvider;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.ForgotPasswordTask;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ForgotPasswordCallback;
import callbacks.PasswordRecoveryCallback;

public class PasswordRecoveryHelper {

    private final Context context;
    private final GlobalSettingsManager globalSettingsManager;
    private final UiHelper uiHelper;
    private final GsonHelper gsonHelper;
    private final NetworkHelper networkHelper;
    private final DeploymentInfoProvider deploymentUrlUtils;
    private final TaskPoolManager taskPoolManager;

    /**
     * Set by startRecovery and read by every later step; calling startRecovery again replaces
     * them, and showRecoverDialog replaces the dialog.
     */
    private Activity activity;
    private PasswordRecoveryCallback passwordRecoveryCallback;
    /**
     * Created in showRecoverDialog; both reply handlers look up views in it, so it must exist
     * before any task reply arrives.
     */
    private Dialog dialog;
    private String username;
    private String deploymentId;

    /**
     * Window y offset in pixels, applied together with Gravity.TOP so the dialog sits below the
     * top edge rather than centred.
     */
    private static final int DIALOG_Y_OFFSET = 150;
    /**
     * Keys of the server reply: IsSuccessful must hold a boolean and Errors an array whose first
     * element is shown. A missing key makes get throw JSONException, which the handlers log
     * without changing the dialog.
     */
    private static final String SUCCESS_KEY = "IsSuccessful";
    private static final String ERRORS_KEY = "Errors";

    @Inject
    public PasswordRecoveryHelper(Context context, GlobalSettingsManager globalSettingsManager, UiHelper uiHelper, GsonHelper gsonHelper, NetworkHelper networkHelper, DeploymentInfoProvider deploymentUrlUtils, TaskPoolManager taskPoolManager) {
        this.context = context;
        this.globalSettingsManager = globalSettingsManager;
        this.uiHelper = uiHelper;
        this.gsonHelper = gsonHelper;
        this.networkHelper = networkHelper;
        this.deploymentUrlUtils = deploymentUrlUtils;
        this.taskPoolManager = taskPoolManager;
    }

    /**
     * Copies the current attributes first, so the top gravity and y offset set in
     * showRecoverDialog survive and only the width and height change to wrap content. It is called
     * after show().
     */
    private static void resizeDialogToWrapContent(Dialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Acts only when the activity has a focused view, because the window token is taken from that
     * view.
     */
    private void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Turns the dialog into a confirmation. It hides the error and the email field but keeps the
     * field's text, which is used in the message and read again by the resend link.
     */
    private void showEmailSentView() {
        SnapUtils.hideKeyboard(activity, dialog.getCurrentFocus());
        final TextView errorMessage = dialog.findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);
        EditText emailField = dialog.findViewById(R.id.edit_recover_email);
        emailField.setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.text_content)).setText(String.format(context.getResources().getString(
                R.string.recover_email_sent), emailField.getText().toString()));

        ((TextView) dialog.findViewById(R.id.text_title)).setText(R.string.email_sent);

        // This is the resend block; retryResetPassword hides it again after a successful resend.
        dialog.findViewById(R.id.text_content_2).setVisibility(View.VISIBLE);

        TextView textReSend = dialog.findViewById(R.id.inner_text_content_3);
        textReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend checks network and emptiness but not the address pattern, which the
                // first request already passed; the trimmed text is sent with isRetry true.
                if (!globalSettingsManager.isNetworkAvailable()) {
                    uiHelper.showToastResource(R.string.no_network_message, 0);
                    return;
                }
                if (emailField.getText().toString().isEmpty()) {
                    uiHelper.showToastResource(R.string.email_empty, 0);
                    return;
                }
                performNetworkCall(emailField.getText().toString().trim(), true);
            }
        });
        TextView positiveButton = dialog.findViewById(R.id.text_button_positive);
        positiveButton.setText(R.string.text_ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener below, so onComplete is reached only
                // when the user cancels by back press or an outside touch.
                dialog.dismiss();
            }
        });
        // Registered only once the confirmation view is shown, so cancelling the dialog before a
        // successful request does not call onComplete.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                errorMessage.setVisibility(View.GONE);
                if (passwordRecoveryCallback != null) {
                    passwordRecoveryCallback.onComplete();
                }
            }
        });
    }

    /**
     * Both handlers touch dialog views, so the reply is posted to the UI thread. The retry flag
     * echoed back by the task picks the handler.
     */
    private void handleResponseOnUiThread(final String response, final boolean isRetry) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRetry) {
                    retryResetPassword(response);
                } else {
                    resetPasswordOperation(response);
                }
            }
        });
    }

    /**
     * On a task error the dialog is dismissed without calling passwordRecoveryCallback. If addTask
     * throws, the exception is logged, no request is queued and the dialog stays as it is.
     */
    private void performNetworkCall(String emailId, boolean isRetry) {
        ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(gsonHelper, networkHelper, deploymentUrlUtils, emailId, isRetry, new ForgotPasswordCallback() {
            @Override
            public void onResponse(String response, boolean isRetryRequest) {
                handleResponseOnUiThread(response, isRetryRequest);
            }

            @Override
            public void onError() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }, deploymentId);
        try {
            taskPoolManager.addTask("PASSWORD_RESET_TASK_GROUP", forgotPasswordTask, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[PasswordRecoveryHelper][performNetworkCall] error occurred", e);
        }
    }

    /**
     * Handles the reply to the first request. For example, {"IsSuccessful":false,"Errors":["x"]}
     * shows "x" under the field and gives it the error background, while {"IsSuccessful":true}
     * switches to the confirmation view.
     */
    private void resetPasswordOperation(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            Boolean successFul = (Boolean) responseJson.get(SUCCESS_KEY);

            if (successFul) {
                showEmailSentView();
            } else {
                JSONArray errors = (JSONArray) responseJson.get(ERRORS_KEY);

                final TextView errorMessage = dialog.findViewById(R.id.error_message);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(errors.getString(0));

                EditText emailField = dialog.findViewById(R.id.edit_recover_email);
                emailField.setBackground(ContextCompat.getDrawable(context, R.drawable.error_email));
            }
        } catch (JSONException e) {
            Logger.logException("[PasswordRecoveryHelper][resetPasswordOperation] resetPasswordOperation", e);
        }
    }

    /**
     * Handles the reply to a resend. On success it hides the resend block and swaps the title and
     * body for the re-sent strings. On failure it shows the first error as a toast, because the
     * inline error area is hidden in this view.
     */
    private void retryResetPassword(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            Boolean successFul = (Boolean) responseJson.get(SUCCESS_KEY);

            if (successFul) {
                EditText emailField = dialog.findViewById(R.id.edit_recover_email);
                LinearLayout textContent = dialog.findViewById(R.id.text_content_2);
                textContent.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.text_title)).setText(R.string.email_re_sent);
                ((TextView) dialog.findViewById(R.id.text_content)).setText(String.format(context.getResources().getString(
                        R.string.recover_email_re_sent), emailField.getText().toString()));
            } else {
                JSONArray errors = (JSONArray) responseJson.get(ERRORS_KEY);
                uiHelper.showToast(errors.getString(0), 0);
            }
        } catch (JSONException e) {
            Logger.logException("[PasswordRecoveryHelper][retryResetPassword] retryResetPassword", e);
        }
    }

    private void showRecoverDialog() {
        dialog = new Dialog(activity);
        // The title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The attributes object is changed in place and takes effect on the window;
        // resizeDialogToWrapContent later copies it.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        wmlp.y = DIALOG_Y_OFFSET;

        dialog.setContentView(R.layout.custom_recover_password);

        TextView positiveButton = dialog.findViewById(R.id.text_button_positive);
        positiveButton.setText(R.string.recover_password_button);

        final EditText emailField = dialog.findViewById(R.id.edit_recover_email);
        // The email field is prefilled with the username as given, without any email check;
        // validation happens only on tap.
        if (username != null) {
            emailField.setText(username);
        }

        final TextView errorMessage = dialog.findViewById(R.id.error_message);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!globalSettingsManager.isNetworkAvailable()) {
                    uiHelper.showToastResource(R.string.no_network_message, 0);
                    return;
                }

                if (emailField.getText().toString().isEmpty()) {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(R.string.email_enter_registered_value);
                    emailField.setBackground(ContextCompat.getDrawable(context, R.drawable.error_email));
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(R.string.email_not_valid);
                    emailField.setBackground(ContextCompat.getDrawable(context, R.drawable.error_email));
                    return;
                }

                performNetworkCall(emailField.getText().toString().trim(), false);
            }
        });

        // Lets back press and outside touches cancel the dialog, which is what fires the cancel
        // listener set in showEmailSentView.
        dialog.setCancelable(true);
        dialog.show();

        // Runs after show so the wrap-content size applies to the displayed window.
        resizeDialogToWrapContent(dialog);
    }

    /**
     * Entry point; stores the per-run state the other methods read, then opens the dialog.
     */
    public void startRecovery(Activity activity, String username, PasswordRecoveryCallback forgetPasswordCallback, String deploymentId) {
        this.activity = activity;
        this.passwordRecoveryCallback = forgetPasswordCallback;
        this.username = username;
        this.deploymentId = deploymentId;
        showRecoverDialog();
    }

}
