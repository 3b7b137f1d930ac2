/*
 * Shows a generic uncaught-error screen, logs the error message passed in the intent extra
 * "errorMessage", and offers a button that queues a debug report. onCreate sets the layout,
 * injects members, sets up a title-less toolbar, calls startController.initialize() and wires the
 * button. The report is queued only when the network is available.
 */
package net.quaritor.snap.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.controllers.impl.StartController;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.WorkManagerHelper;

public class ErrorActivity extends BaseActivity {

	@Inject
	private StartController startController;

	@Inject
	private WorkManagerHelper workManagerHelper;

	/**
	 * Returns null when the launching intent has no such extra; init handles that case.
	 */
	private String getErrorMessage() {
		return getIntent().getStringExtra("errorMessage");
	}

	/**
	 * The on-screen text is always the generic string resource. The passed message is only written
	 * to the log, and only when it is non-empty.
	 */
	private void init(String errorMessage) {
		TextView errorCause = findViewById(R.id.errorCause);
		errorCause.setText(R.string.some_uncaught_error);
		errorCause.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(errorMessage)) {
			Logger.logError(errorMessage);
		}
	}

	private void sendDebugReport() {
		// Offline, nothing is queued and only a no-network toast appears. Online, the report is
		// handed to WorkManager with the application context rather than the activity.
		if (globalSettingsManager.isNetworkAvailable()) {
			workManagerHelper.enqueueDebugReport(getApplicationContext());
			uiHelper.showToast(getString(R.string.text_report_sending), Toast.LENGTH_SHORT);
		} else
			uiHelper.showToast(getString(R.string.no_network_message), Toast.LENGTH_SHORT);
	}

	private void updateActionBar() {
		handleStatusBarInsets(findViewById(R.id.app_bar_layout_error_activity), 0);
		handleNavigationBarInsets(findViewById(R.id.root_layout_error_activity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebug("[ErrorActivity][onCreate] error occured.");
		setContentView(R.layout.error_activity_layout);
		// Injection comes after setContentView but before startController and workManagerHelper
		// are used below.
		ServiceLocator.getInstance().getInjector().injectMembers(this);
		Button btnSendDebugReport = findViewById(R.id.btnSendDebugReport);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setTitle("");
		init(getErrorMessage());
		startController.initialize();
		btnSendDebugReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Click handlers already run on the UI thread, where runOnUiThread executes the
				// runnable immediately.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendDebugReport();
					}
				});
			}
		});
		updateActionBar();
	}
}
