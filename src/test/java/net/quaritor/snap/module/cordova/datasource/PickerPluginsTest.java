package net.quaritor.snap.module.cordova.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.usergrouplist.GroupListActivity;
import net.quaritor.snap.ui.activities.usergrouplist.UserListActivity;

/**
 * The web app's pickers: UserListPlugin opens UserListActivity and GroupListPlugin opens
 * GroupListActivity, which list the tenant's users and groups from the server.
 */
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
        String picked = pick("UserListPlugin", "showUserList", UserListActivity.class, "selectedUsers");
        assertTrue(picked, picked.contains("alice") && picked.contains("owner"));
    }

    @Test
    public void groupPickedFromTheServersListGoesBackToTheWebApp() throws Exception {
        app.server.tenants.tenants.get(SyncedWebApp.TENANT).groups.put("g-1", "Field team");
        String picked = pick("GroupListPlugin", "showGroupList", GroupListActivity.class, "selectedGroups");
        assertTrue(picked, picked.contains("\"groupName\":\"Field team\"") && picked.contains("\"groupSysId\":\"g-1\""));
    }

    @Test
    public void tappingThePickedGroupAgainTellsTheWebAppItIsUnselected() throws Exception {
        app.server.tenants.tenants.get(SyncedWebApp.TENANT).groups.put("g-1", "Field team");
        WebAppHost host = app.open();
        String changes = host.exec("GroupListPlugin", "registerSelectionChangeCallback", "[]");
        Activity picker = open(host, "GroupListPlugin", "showGroupList", GroupListActivity.class, "selectedGroups", "");
        RecyclerView list = picker.findViewById(R.id.usersListRecycleView);
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Touch.layOut(picker.getWindow());
        Touch.tap(picker.getWindow(), list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.userDetailsLayout));
        assertTrue(host.last(changes).getStrMessage(), host.last(changes).getStrMessage().contains("\"selectionChange\":true"));
        // The same row tapped again unpicks the group, and the web app is told so.
        Touch.layOut(picker.getWindow());
        Touch.tap(picker.getWindow(), list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.userDetailsLayout));
        String change = host.last(changes).getStrMessage();
        assertTrue(change, change.contains("\"groupSysId\":\"g-1\"") && change.contains("\"selectionChange\":false"));
    }

    @Test
    public void removingThePreselectedUserWhileOfflineLeavesThePickerOpen() throws Exception {
        WebAppHost host = app.open();
        app.online(false);
        Activity picker = open(host, "UserListPlugin", "showUserList", UserListActivity.class, "selectedUsers",
                "{\"firstName\":\"alice\",\"userSysId\":\"u-1\",\"userInitials\":\"A\"}");
        // The list never loaded (no network); the preselected user's chip is shown above the offline view.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.offlineLayout).getVisibility());
        RecyclerView chips = picker.findViewById(R.id.selectedUsersRecycleView);
        Touch.layOut(picker.getWindow());
        Touch.tap(picker.getWindow(), chips.getChildAt(0).findViewById(R.id.userDetailsLayout));
        assertEquals(View.GONE, chips.getVisibility());
        assertFalse(picker.isFinishing());
    }

    /** Opens the picker from the plugin action, taps the first entry the server listed, and returns what the web app gets. */
    private String pick(String service, String action, Class<? extends Activity> pickerType, String selectedKey) throws Exception {
        WebAppHost host = app.open();
        String callbackId = host.exec(service, action, args(selectedKey, ""));
        Intent started = Await.forResult(host.activity, pickerType).intent;
        Activity picker = Robolectric.buildActivity(pickerType, started).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.usersListRecycleView);
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Tapped where the screen shows them: the listed entry, then the button that adds it.
        Touch.layOut(picker.getWindow());
        Touch.tap(picker.getWindow(), list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.userDetailsLayout));
        // The row is the list's width (its check mark at the right); the picked one's chip has a coloured circle under its white initials.
        Touch.layOut(picker.getWindow());
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(1).itemView.getWidth());
        RecyclerView chips = picker.findViewById(R.id.selectedUsersRecycleView);
        assertNotNull(chips.getChildAt(0).findViewById(R.id.nameInitialTextView).getBackground());
        Touch.tap(picker.getWindow(), picker.findViewById(R.id.addUsersBtn));

        host.finishStarted(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PluginResult picked = host.last(callbackId);
        assertEquals(PluginResult.Status.OK.ordinal(), picked.getStatus());
        return picked.getStrMessage();
    }

    /** The picker that the plugin action opens, with the entries already selected (a JSON array's items) in the web app. */
    private Activity open(WebAppHost host, String service, String action, Class<? extends Activity> pickerType, String selectedKey,
            String selected) {
        host.exec(service, action, args(selectedKey, selected));
        return Robolectric.buildActivity(pickerType, Await.forResult(host.activity, pickerType).intent).setup().visible().get();
    }

    private static String args(String selectedKey, String selected) {
        return "[{\"widgetDataGenyId\":\"owner\",\"allowMultipleSelection\":false,\"" + selectedKey + "\":\"{\\\"value\\\":["
                + selected.replace("\"", "\\\"") + "]}\"}]";
    }
}
