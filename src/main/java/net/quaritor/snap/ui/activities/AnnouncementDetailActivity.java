/*
 * Reads the announcement JSON from the intent, parses it with GsonHelper and fills the title,
 * message and modified-time views, while the toolbar's up arrow closes the screen. Injection runs
 * after super.onCreate and before the JSON is parsed, so gsonHelper is set by the time it is used.
 */
package net.quaritor.snap.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.inject.Inject;

import announcement.Announcement;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.GsonHelper;

/**
 * One announcement of an app: its title, text and time. AnnouncementNotificationsActivity and AnnouncementListActivity open it
 * with the announcement as JSON under "announcement".
 */
public class AnnouncementDetailActivity extends BaseActivity {

    @Inject
    private GsonHelper gsonHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_announcement_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar title is blanked so that the bar shows only the back arrow; the
        // announcement's title has its own text view below.
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Announcement announcement = gsonHelper.fromJson(getIntent().getStringExtra("announcement"), Announcement.class);
        // When parsing yields null, the three text views keep whatever text the layout gives them.
        if (announcement != null) {
            ((TextView) findViewById(R.id.announcement_detail_title)).setText(announcement.getTitle());
            ((TextView) findViewById(R.id.announcement_detail_body)).setText(announcement.getMessage());
            ((TextView) findViewById(R.id.announcement_detail_time)).setText(announcement.getModifiedTime());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here; every other menu item falls through to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
