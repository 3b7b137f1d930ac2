/*
 * Displays one message's title, body and formatted time from the launching intent, under a toolbar
 * with a back arrow. onCreate injects the store, lays out the view and remembers the stored device
 * id. onResume writes that device id back, together with its tenant id.
 */
package net.quaritor.snap.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.SnapUtils;

public class MessageDetailActivity extends BaseActivity {

    public static final String KEY_MESSAGE_TITLE = "messageTitle";
    public static final String KEY_MESSAGE_BODY = "messageBody";
    public static final String KEY_MESSAGE_TIME = "messageTime";
    @Inject
    private DeviceIdStore appConfig;
    private TextView detailTitle;
    private TextView detailMessage;
    private TextView detailTime;
    private String deviceId;

    private void handleActionBar() {
        handleStatusBarInsets(findViewById(R.id.app_bar_layout_message_details), 0);
        handleNavigationBarInsets(findViewById(R.id.root_layout_message_details_activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the appConfig read at the end of onCreate.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_message_detail);
        handleActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(""); actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        detailTitle = findViewById(R.id.message_detail_title);
        detailMessage = findViewById(R.id.message_detail_body); detailTime =
                findViewById(R.id.message_detail_time);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD); detailTitle.setTypeface(typeface);
        // The extras bundle is required. Missing title or body strings show as empty text, and a
        // missing time is read as 0.
        detailTitle.setText(getIntent().getExtras().getString(KEY_MESSAGE_TITLE));
        detailMessage.setText(getIntent().getExtras().getString(KEY_MESSAGE_BODY));
        // The time extra is a long, passed to SnapUtils.formatDate with a day-month-year
        // hours:minutes:seconds pattern.
        detailTime.setText(SnapUtils.formatDate(getIntent().getExtras().getLong(KEY_MESSAGE_TIME),
                "dd-MMM-yyyy HH:mm:ss")); deviceId = appConfig.getStoredDeviceId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow simply finishes this activity.
        if (id == android.R.id.home) { finish(); return true; }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device id is reset before the tenant is looked up by it; unlike the image viewers,
        // no app or environment id is restored.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
    }
}
