/*
 * Loads an app's announcements through AnnouncementManager, using the device id, app id and
 * environment id from the intent. It shows their titles in a plain list, and on a tap it turns the
 * tapped announcement into JSON and opens AnnouncementDetailActivity with it. The titles and the
 * announcements share positions, so a tapped position indexes straight into the announcement list.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import announcement.Announcement;
import announcement.AnnouncementManager;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.GsonHelper;

/**
 * An app's announcements, opened from AppActivity's announcement button with the app's id, device id
 * and environment. Listing them marks them read; a tap opens AnnouncementDetailActivity.
 */
public class AnnouncementListActivity extends BaseActivity {

    @Inject
    private AnnouncementManager announcementManager;

    @Inject
    private GsonHelper gsonHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_announcement_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing "appId" extra reads as 0. The list is read once here, so announcements that
        // arrive later appear only when the screen is created again.
        final List<Announcement> announcements = announcementManager.getAnnouncements(getIntent().getStringExtra("deviceId"),
                getIntent().getIntExtra("appId", 0), getIntent().getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID"), true);
        // Titles are added in the same order as the announcements, so adapter position p shows
        // announcements.get(p); for example, position 2 opens the third announcement.
        List<String> titles = new ArrayList<>();
        for (Announcement announcement : announcements) {
            titles.add(announcement.getTitle());
        }
        ListView list = findViewById(R.id.announcement_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The announcement travels as JSON under "announcement", the same key that
        // AnnouncementDetailActivity reads back.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, AnnouncementDetailActivity.class)
                .putExtra("announcement", gsonHelper.toJson(announcements.get(position)))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
