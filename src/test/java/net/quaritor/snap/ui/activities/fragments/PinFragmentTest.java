/*
 * Checks the PIN lock of an enrolled tenant from the catalogue screen. setUp starts a tenant
 * server whose tenant Acme has PIN enabled and a support email. The test enrols a device, stores
 * the encrypted PIN 1357 for it, clears its signed-in flag and opens CatalogueActivity. It then
 * checks three paths in order: Forgot PIN shows a dialog naming the email, a wrong PIN gives a
 * toast and leaves the flag false, and the right PIN sets the flag and removes the PIN pad.
 */
package net.quaritor.snap.ui.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.TenantLogin;
import net.quaritor.snap.utils.CryptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tenantserver.TenantServer;
import tenantserver.Tenants;

/** A tenant with a PIN is locked behind it in the catalogue: its login page is the PIN pad (PinFragment). */
@RunWith(RobolectricTestRunner.class)
public class PinFragmentTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        Tenants.Tenant acme = server.tenants.addTenant("Acme", "ENR-ACME");
        acme.pinEnabled = true;
        acme.email = "help@acme.test"; // the support address Forgot PIN names
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTenantOpensOnlyWithItsPin() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        Context context = TenantLogin.get(Context.class);
        // The PIN is stored encrypted with the key CryptoUtils gives for the app context, so the
        // pad must use that same key to match 1357.
        TenantLogin.get(GlobalSettingsManager.class).saveEncryptedPin(CryptoUtils.encrypt(CryptoUtils.getKey(context), "1357"), deviceId);
        DeviceIdStore store = TenantLogin.get(DeviceIdStore.class);
        store.disableDeviceIdFlag(deviceId); // the app started again: no tenant is signed in
        // Granted through the Robolectric shadow, so a check for this permission returns granted
        // while the activity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity screen = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        // The PIN pad appears only after the catalogue has loaded, so the test polls for the
        // Forgot PIN view.
        TenantLogin.waitUntil(() -> screen.findViewById(R.id.forget_pin) != null); // its page asks for the PIN

        screen.findViewById(R.id.forget_pin).performClick();
        Dialog forgot = Await.dialog(Await.titled(screen.getString(R.string.reset_pin_title)));
        // The body is the fixed sentence followed by the email set in setUp; changing either
        // changes the expected string.
        assertEquals("To reset your PIN, contact your administrator. help@acme.test", ((TextView) forgot.findViewById(R.id.bodyTxtVw)).getText().toString());
        forgot.dismiss();

        // Entering the wrong PIN first also shows that the pad stays usable after a failed
        // attempt.
        TenantLogin.enterPin(screen, "0000");
        Await.toast(screen.getString(R.string.message_incorrect_pin));
        assertFalse(store.getDeviceIdFlag(deviceId));

        TenantLogin.enterPin(screen, "1357");
        // The flag is checked right after the right PIN; the pad's removal is awaited instead,
        // since the view may go away later.
        assertTrue(store.getDeviceIdFlag(deviceId));
        TenantLogin.waitUntil(() -> screen.findViewById(R.id.pin_lock_view) == null); // the tenant's catalogue in its place
    }
}
