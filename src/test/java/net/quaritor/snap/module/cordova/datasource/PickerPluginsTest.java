package net.quaritor.snap.module.cordova.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.snap.R;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.usergrouplist.UserListActivity;

/** The web app's user picker: UserListPlugin opens UserListActivity, which lists the tenant's users from the server. */
@RunWith(RobolectricTestRunner.class)
public class PickerPluginsTest {
    private SyncedWebApp app;

    @Before
    public void install() throws Exception {
        app = new SyncedWebApp(1);
        app.server.tenants.addUser(SyncedWebApp.TENANT, "alice", "pw", 1);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void userPickedFromTheServersListGoesBackToTheWebApp() throws Exception {
        WebAppHost host = app.open();
        String callbackId = host.exec("UserListPlugin", "showUserList", "[{\"widgetDataGenyId\":\"owner\",\"allowMultipleSelection\":false,\"selectedUsers\":\"{\\\"value\\\":[]}\"}]");
        Intent started = host.startedForResult();
        Activity picker = Robolectric.buildActivity(UserListActivity.class, started).setup().get();
        RecyclerView users = picker.findViewById(R.id.usersListRecycleView);
        app.runUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() > 1);
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 1080, 1920);
        users.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.userDetailsLayout).performClick();
        picker.findViewById(R.id.addUsersBtn).performClick();

        host.finishStarted(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PluginResult picked = host.last(callbackId);
        assertEquals(PluginResult.Status.OK.ordinal(), picked.getStatus());
        assertTrue(picked.getMessage(), picked.getMessage().contains("alice") && picked.getMessage().contains("owner"));
    }
}
