/*
 * Starts a tenant server with tenant Acme and user alice, then enrols alice to get a device id. It
 * shows DeviceLoginFragment for that device in a bare Robolectric FragmentActivity, types the
 * password and clicks login. The test passes once the messenger reports AUTHENTICATION_SUCCESSFUL
 * and the server holds exactly one device for Acme. setUp and tearDown start and stop a server
 * around each test, so tenant data is not shared between tests.
 */
package net.quaritor.snap.ui.activities.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import net.quaritor.snap.R;
import net.quaritor.snap.ui.activities.TenantLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import messaging.MessengerUtils;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/** A user logs back into an enrolled tenant on its login page (DeviceLoginFragment). */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginFragmentTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        server.tenants.addTenant("Acme", "ENR-ACME");
        server.tenants.addUser("Acme", "alice", "secret", Tenants.AUTH_NORMAL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aUserLogsBackIntoTheTenantWithTheirPassword() throws Exception {
        String deviceId = TenantLogin.enrolUser("alice", "secret");
        List<String> done = new ArrayList<>();
        // The subscription is made before the fragment is added, so no action sent during login is
        // missed; done collects every action, not only the one awaited.
        TenantLogin.get(MessengerUtils.class).subscribe(m -> done.add(m.getAction()));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DeviceLoginFragment.newInstance(deviceId)).commitNow();
        // commitNow attaches the fragment at once, but the password field may appear later, so the
        // test waits for it instead of reading the view straight away.
        TenantLogin.waitUntil(() -> host.findViewById(R.id.input_password) != null);

        ((EditText) host.findViewById(R.id.input_password)).setText("secret");
        host.findViewById(R.id.button_login).performClick();

        TenantLogin.waitUntil(() -> done.contains("AUTHENTICATION_SUCCESSFUL"));
        // Exactly one device: logging in must not add a device beside the one enrolUser made.
        assertEquals(1, server.tenants.tenants.get("Acme").devices.size());
    }
}
