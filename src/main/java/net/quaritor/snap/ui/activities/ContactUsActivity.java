/*
 * Shows the support email and help-line number held in the device record for the stored device id,
 * and opens the phone dialer when the help line is tapped. onCreate reads the record, fills the
 * two text views and attaches the tap listener only when a record exists. onResume writes the
 * device id captured at creation back into the shared store and sets the tenant id from it each
 * time the screen returns.
 */
package net.quaritor.snap.ui.activities;

import settings.DeviceRecord;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

public class ContactUsActivity extends BaseActivity {

    private static final String TEL_URI_PREFIX = "tel";

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private UiHelper uiHelper;

    private String deviceId;

    private void initListeners(final TextView helpLineTextView) {
        helpLineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactNumberClicked(helpLineTextView.getText().toString());
            }
        });
    }

    /**
     * Empty or null text is ignored. Otherwise the text becomes a "tel" URI whose scheme-specific
     * part is encoded by Uri.fromParts, and ACTION_DIAL only pre-fills the dialer without placing
     * a call. If no app handles the intent, the error is logged and a short toast is shown instead
     * of the activity crashing.
     */
    private void onContactNumberClicked(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                Uri uri = Uri.fromParts(TEL_URI_PREFIX, text, null);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Logger.logError("[ContactUsActivity][onContactNumberClicked] Activity not found exception raised " + exception);
                uiHelper.showToastResource(R.string.phone_app_not_found, Toast.LENGTH_SHORT);
            }
        }
    }

    private void updateActionBar() {
        handleStatusBarInsets(findViewById(R.id.app_bar_layout_contact_us), 0);
        handleNavigationBarInsets(findViewById(R.id.contact_us_root_view));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must run before the next two lines, which read the injected store and the
        // settings manager.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        deviceId = appConfig.getStoredDeviceId();
        DeviceRecord deviceRecord = globalSettingsManager.getDeviceRecord(deviceId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_layout);
        updateActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // With no record for this device, both text views keep their layout defaults and the help
        // line gets no click listener.
        if (deviceRecord != null) {
            TextView emailTextView = findViewById(R.id.text_email);
            TextView helpLineTextView = findViewById(R.id.text_help_line);
            emailTextView.setText(deviceRecord.getEmail());
            helpLineTextView.setPaintFlags(emailTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            helpLineTextView.setText(deviceRecord.getHelpLine());
            initListeners(helpLineTextView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the current device and tenant in the shared store to the ones read in onCreate.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
    }
}
