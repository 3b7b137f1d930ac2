/*
 * Shows the notification messages stored for the current device in a list. fetchData queues a
 * MessageLoadTask on the task pool and gives it this activity as its ResultDelegate. postResult
 * then swaps the adapter's data on the UI thread and cancels the matching system notifications.
 * While the activity is resumed, an "update-messages-event" local broadcast for the same device id
 * triggers a reload. Back and up navigation rebuild the task around CatalogueActivity when the
 * activity was opened with the fromSource extra.
 */
package net.quaritor.snap.ui.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;

import java.util.List;

import callback.ResultDelegate;
import net.quaritor.snap.R;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.NotificationMessage;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.MessageLoadTask;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.adapters.MessagesAdapter;
import net.quaritor.snap.utils.Logger;

public class MessagesListActivity extends BaseActivity implements ResultDelegate {

    /**
     * Only the presence of this extra matters; its value is never read.
     */
    public static final String KEY_FROM_SOURCE = "fromSource";
    private final MessagesAdapter adapter = new MessagesAdapter(this);

    @Inject
    private NotificationMessageDaoHelper messageDao;

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private TaskPoolManager taskPoolManager;

    protected void fetchData() {
        MessageLoadTask messageLoadTask = new MessageLoadTask(this, appConfig.getStoredDeviceId(), messageDao);
        try {
            // The group key is the stored device id plus a fixed suffix, e.g. id abc gives
            // abc_DATA_FETCHER_TASK_GROUP. If addTask throws one of the reflection exceptions, the
            // failure is only logged and no load is queued.
            taskPoolManager.addTask(appConfig.getStoredDeviceId() + "_DATA_FETCHER_TASK_GROUP", messageLoadTask, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[MessagesListActivity][fetchData] error occurred", e);
        }
        // The dao is handed to the adapter on every fetch, whether or not queuing succeeded.
        adapter.setMessageDao(messageDao);
    }

    @Override
    public void postResult(final List<NotificationMessage> messages) {
        // The adapter's list swap, refresh and notification cleanup are all posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Each message id is parsed as an int and used as the notification id, so ids must
                // be integer strings, e.g. "42" cancels notification 42.
                for (NotificationMessage message : messages)
                    notificationManager.cancel(Integer.parseInt(message.getId()));
            }
        });
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts carrying another device's id are ignored, and the match is
            // case-insensitive. The deviceId extra is expected to be present.
            if (intent.getStringExtra("deviceId").equalsIgnoreCase(appConfig.getStoredDeviceId())) {
                fetchData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before onResume, because fetchData reads the injected fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.activity_message_list);
        // Applies status-bar insets to the app bar and navigation-bar insets to the root layout.
        handleActionBar();
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        RecyclerView rvUniversities = findViewById(R.id.rvUniversities);
        rvUniversities.setAdapter(adapter);
        rvUniversities.setLayoutManager(new LinearLayoutManager(this));
        rvUniversities.addItemDecoration(new DividerItemDecoration(MessagesListActivity.this, LinearLayoutManager.VERTICAL));
    }

    private void handleActionBar() {
        View layout = findViewById(R.id.app_bar_layout_message_list);
        handleStatusBarInsets(layout, 0);

        layout = findViewById(R.id.root_layout_message_list_activity);
        handleNavigationBarInsets(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between resume and pause. The immediate fetch covers any
        // updates broadcast while the activity was paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("update-messages-event"));
        fetchData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPress() {
        if (getIntent().hasExtra(KEY_FROM_SOURCE)) {
            Intent intent = new Intent(this, CatalogueActivity.class);
            // Clearing the task leaves CatalogueActivity as the only activity, instead of
            // returning to whatever launched this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPress();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same back logic, so both exits behave alike.
        if (item.getItemId() == android.R.id.home) {
            onBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
