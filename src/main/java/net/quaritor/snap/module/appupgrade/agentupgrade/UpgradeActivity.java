/*
 * Shows the upgrade screen and submits an agent upgrade work request when created. It listens for
 * upgrade messages through a subscription added in onCreate and removed in onDestroy. A completion
 * message either shows an upgraded text and moves to WelcomeActivity after delays, or finishes at
 * once with result 133. A failure message shows a dialog whose retry button resubmits the work
 * request.
 */
package net.quaritor.snap.module.appupgrade.agentupgrade;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.inject.Inject;

import dialogs.DialogStyle;

import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.taskmanager.tasks.AgentUpgradeWorkRequest;
import net.quaritor.snap.ui.activities.WelcomeActivity;
import net.quaritor.snap.ui.activities.base.RootActivity;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;

public class UpgradeActivity extends RootActivity {

    private Intent intent;

    @Inject
    private DialogFactory dialogHelper;

    @Inject
    private MessengerUtils messengerUtils;

    /**
     * Set when a failure message arrives and cleared by the retry dialog's buttons. While it is
     * set, completion messages are ignored, so a late completion cannot close the screen under the
     * failure dialog.
     */
    private boolean isUpgradeFailed = false;
    /**
     * Kept so onDestroy can dismiss a dialog still showing; replaced each time a failure dialog is
     * shown.
     */
    private Dialog upgradeFailureDialog = null;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout replaces the views, so the status bar handling is applied again
        // to the new ones.
        setContentView(R.layout.upgrade_activity_layout);
        handleActionBar();
    }

    private void handleActionBar() {
        handleStatusBarInsetAndCustomColor(0, findViewById(R.id.root_layout_upgrade_activity), findViewById(R.id.upgrade_activity_status_bar_view));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure here is only logged and onCreate carries on.
            ServiceLocator.getInstance().getInjector().injectMembers(this);
        } catch (Exception e) {
            Logger.logException("[UpgradeActivity] [onCreate] Guice cannot be initialised:", e);
        }

        setContentView(R.layout.upgrade_activity_layout);
        handleActionBar();
        // Subscribed before startUpgrade, so the listener is in place before the work request is
        // submitted.
        messengerUtils.subscribe(messageSubscriber);
        // The launching intent is kept so it can be returned with result 133 when the screen
        // finishes.
        this.intent = getIntent();
        startUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messengerUtils.unsubscribe(messageSubscriber);
        if (this.upgradeFailureDialog != null && this.upgradeFailureDialog.isShowing()) {
            Logger.logDebug("[UpgradeActivity] [onDestroy] dismiss dialog");
            this.upgradeFailureDialog.dismiss();
            this.upgradeFailureDialog = null;
        }
    }

    /*
     * Back press is ignored on this screen
     */
    @Override
    public void onBackPress() {
    }

    private final MessageSubscriber messageSubscriber = new MessageSubscriber() {
        @Override
        public void onReceiveMessage(final Message2 message) {
            // Work is moved to the UI thread, so the flag, dialog and view updates all happen
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String action = message.getAction();
                    // Other actions are ignored; a null action would throw NullPointerException in
                    // this string switch.
                    switch (action) {
                        case "APP_UPGRADE_COMPLETE":
                            if (!isUpgradeFailed) {
                                onUpgradeComplete();
                            }
                            break;
                        case "APP_UPGRADE_FAILED":
                            isUpgradeFailed = true;
                            final int errorId = (int) message.get("upgradeErrorId");
                            showDialogOnUpgradeFailed(errorId);
                            break;
                    }
                }
            });
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onUpgradeComplete() {
        Logger.logCdr("[UpgradeActivity] [onUpgradeComplete] Agent upgraded successfully");
        // The static flag is set to true at the end of AgentUpgradeCleaner.cleanUp. When it is
        // set, the screen shows the delayed message and moves to WelcomeActivity; otherwise it
        // finishes at once.
        if (AgentUpgradeCleaner.isUpgradeInProgress()) {
            //upgrade complete, show the upgraded text after a delay
            final Handler handler1 = new Handler();
            // The text appears after 3000 ms and the activity switches at 5000 ms, so the upgraded
            // message shows for about two seconds.
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final TextView textView = findViewById(R.id.textView1);
                    textView.setText(R.string.upgraded_to_latest_version);
                }
            }, 3000);
            final Handler handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(133, intent);
                    // This local intent shadows the field; setResult above uses the launching
                    // intent.
                    final Intent intent = new Intent(getBaseContext(), WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 5000);
            // Cleared immediately, before the delayed runnables fire, so a second completion
            // message takes the immediate-finish branch.
            AgentUpgradeCleaner.setUpgradeInProgress(false);
        } else {
            setResult(133, intent);
            finish();
        }
    }

    private void showDialogOnUpgradeFailed(int errorCode) {
        Logger.logError("[UpgradeActivity] [showDialogOnUpgradeFailed] Error while upgrading agent, error code is: " + errorCode);
        // Error 0 gets the uninstall dialog, which has no retry; error 3 gets the network text,
        // and any other code gets the general text.
        if (errorCode == 0) {
            showUninstallAgentDialog();
            return;
        } else {
            final String description;
            final String upgradeFailedGeneral = getString(R.string.upgrade_failed_other_errors);
            if (3 == errorCode) {
                description = getString(R.string.upgrade_failed_network_error);
            } else {
                description = upgradeFailedGeneral;
            }

            final View.OnClickListener okListener = view -> {
                isUpgradeFailed = false;
                // Retry clears the failure flag first so the next completion message is acted on,
                // then submits a new work request.
                startUpgrade();
            };

            final View.OnClickListener cancelListener = view -> {
                isUpgradeFailed = false;
                finishAffinity();
            };

            // The second button is labelled with text_ok and closes every activity in the task
            // through finishAffinity.
            this.upgradeFailureDialog = this.dialogHelper.showType1Dialog(UpgradeActivity.this, R.drawable.ic_upgrade,
                    getString(R.string.upgrade_failed_title), description,
                    getString(R.string.retry_upgrade), 0, okListener,
                    0, getString(R.string.text_ok), 0,
                    cancelListener, 0,
                    DialogStyle.DEFAULT);
        }
    }

    private void showUninstallAgentDialog() {
        // Unlike the retry dialog, this one leaves isUpgradeFailed set, so completion messages
        // stay ignored.
        final View.OnClickListener okListener = view -> finishAffinity();

        this.upgradeFailureDialog = this.dialogHelper.showType2Dialog(UpgradeActivity.this, R.drawable.ic_upgrade,
                getString(R.string.upgrade_failed_invalid_previous_version_title),
                getString(R.string.upgrade_failed_invalid_previous_version_msg),
                getString(R.string.button_ok), 0, okListener, 0, DialogStyle.DEFAULT);
    }

    private void startUpgrade() {
        Logger.logCdr("[UpgradeActivity] [startUpgrade] begins");
        TaskGroupRegistry registry = TaskGroupRegistry.INSTANCE;
        // Every attempt, including each retry, submits an empty WorkRequestData to the same group
        // name.
        registry.submitToGroup(
                AgentUpgradeWorkRequest.class,
                "AGENT_UPGRADE_TASK_GROUP",
                new WorkRequestData(),
                ParallelWorkRequestGroup.class
        );
    }

}
