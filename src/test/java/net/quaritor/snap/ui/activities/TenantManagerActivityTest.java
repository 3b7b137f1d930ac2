package net.quaritor.snap.ui.activities;

import static net.quaritor.snap.ui.activities.EventLogsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.ui.adapters.TenantListAdapter;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.function.Consumer;

import preferences.AppSharedPreferences;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/** The tenant manager: the enrolled tenants listed, reordered, each removed (unenrolled on its server) named in its message, one added. */
@RunWith(RobolectricTestRunner.class)
public class TenantManagerActivityTest {

    private static void enrol(TenantServer server, String deviceId, String tenant, int tenantId) throws Exception {
        server.tenants.addTenant(tenant, "ENR-" + tenant);
        EnrolledTenant.enrol(deviceId, server.baseUrl(), EnrolledTenant.token(server.baseUrl(), "ENR-" + tenant),
                "{TenantName: '" + tenant + "'}");
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication(), deviceId).edit().putInt("tenantId", tenantId).commit();
    }

    private static String name(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tenantName)).getText().toString();
    }

    @Test
    public void listsReordersRemovesAndAddsTenants() throws Exception {
        EnrolledTenant.startWorkManager();
        TenantServer server = new TenantServer().start(0);
        try {
            enrol(server, "device-1", "Acme", 1);
            enrol(server, "device-2", "Beta", 2);
            TenantManagerActivity screen = Robolectric.buildActivity(TenantManagerActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.tenantRecyclerView);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Acme", name(list, 0));
            assertEquals("Beta", name(list, 1));

            ((TenantListAdapter) list.getAdapter()).onItemMove(0, 1);
            AppSharedPreferences preferences = EnrolledTenant.injector().getInstance(AppSharedPreferences.class);
            assertEquals(0, preferences.getContainerIndex("device-2"));
            assertEquals(1, preferences.getContainerIndex("device-1"));
            RecyclerView reopened = Robolectric.buildActivity(TenantManagerActivity.class).setup().get().findViewById(R.id.tenantRecyclerView);
            assertEquals("the order the user left", "Beta", name(reopened, 0));
            assertEquals("Beta", name(list, 0));

            list.getChildAt(0).findViewById(R.id.deleteTenantButton).performClick();
            Await.dialog(Await.titled(screen.getString(R.string.unenroll_device_user_title))).findViewById(R.id.positiveBtn).performClick();
            await(() -> server.tenants.tenants.get("Beta").devices.isEmpty() && list.getAdapter().getItemCount() == 1);
            assertEquals("Acme", name(list, 0));
            assertTrue(!preferences.getDeviceIds().contains("device-2"));
            Await.toast("Beta was removed.");

            screen.onOptionsItemSelected(new RoboMenuItem(R.id.add_tenant));
            Await.screen(LoginActivity.class);
            list.getChildAt(0).findViewById(R.id.deleteTenantButton).performClick();
            Await.dialog(Await.titled(screen.getString(R.string.unenroll_device_user_title))).findViewById(R.id.positiveBtn).performClick();
            Await.toast("Acme was removed.");
        } finally {
            server.stop();
        }
    }

    /** Acme and Beta (the active one) enrolled, Acme's device changed on the server, then Remove and OK on Acme's row. */
    private static TenantManagerActivity removeAcme(TenantServer server, Consumer<Tenants.Device> change) throws Exception {
        EnrolledTenant.startWorkManager();
        enrol(server, "device-1", "Acme", 1);
        enrol(server, "device-2", "Beta", 2);
        change.accept(server.tenants.tenants.get("Acme").devices.values().iterator().next());
        TenantManagerActivity screen = Robolectric.buildActivity(TenantManagerActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.tenantRecyclerView);
        assertEquals("Acme", name(list, 0));
        list.getChildAt(0).findViewById(R.id.deleteTenantButton).performClick();
        Await.dialog(Await.titled(screen.getString(R.string.unenroll_device_user_title))).findViewById(R.id.positiveBtn).performClick();
        return screen;
    }

    @Test
    public void aTenantWhoseDeviceTheServerBlockedShowsTheAccountDisabledDialog() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            TenantManagerActivity screen = removeAcme(server, device -> device.blocked = true);
            Await.dialog(Await.titled(screen.getString(R.string.account_disabled_manage_accounts)));
            assertNull(Await.shown(dialog -> dialog instanceof ProgressDialog));
            assertTrue(EnrolledTenant.injector().getInstance(AppSharedPreferences.class).getDeviceIds().contains("device-2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTenantWhoseDeviceTheServerDeletedIsRemovedFromTheAlreadyUnenrolledDialog() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            TenantManagerActivity screen = removeAcme(server, device -> server.tenants.deleteDevice(device.id));
            RecyclerView list = screen.findViewById(R.id.tenantRecyclerView);
            // Acme (not the active tenant) is told already unenrolled; the progress dialog is gone.
            Await.dialog(Await.titled(screen.getString(R.string.already_unenrolled_title))).findViewById(R.id.positiveBtn).performClick();
            assertNull(Await.shown(dialog -> dialog instanceof ProgressDialog));
            await(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("Beta", name(list, 0));
            assertEquals(Collections.singleton("device-2"), EnrolledTenant.injector().getInstance(AppSharedPreferences.class).getDeviceIds());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatWantsANewerAppOffersTheUpdateFromTheTenantManager() throws Exception {
        EnrolledTenant.startWorkManager();
        TenantServer server = new TenantServer().start(0);
        try {
            enrol(server, "device-1", "Acme", 1);
            server.tenants.tenants.get("Acme").minBuildVersion = Long.MAX_VALUE; // newer than this build: the removal gets 484
            TenantManagerActivity screen = Robolectric.buildActivity(TenantManagerActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.tenantRecyclerView);
            assertEquals("Acme", name(list, 0));
            list.getChildAt(0).findViewById(R.id.deleteTenantButton).performClick();
            Await.dialog(Await.titled(screen.getString(R.string.unenroll_device_user_title))).findViewById(R.id.positiveBtn).performClick();

            Dialog update = Await.dialog(Await.titled(screen.getString(R.string.force_update_app_title)));
            View button = update.findViewById(R.id.positiveBtn);
            assertNotNull("the update dialog offers the update", button);
            button.performClick();
            Await.started(intent -> Intent.ACTION_VIEW.equals(intent.getAction())); // the store page
        } finally {
            server.stop();
        }
    }
}
