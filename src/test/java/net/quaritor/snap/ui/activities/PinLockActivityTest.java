package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.utils.CryptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tenantserver.TenantServer;

/** Changing a tenant's PIN on PinLockActivity: the old PIN first, then the new one twice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a dialog shows what fits in it
public class PinLockActivityTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        server.tenants.addTenant("Acme", "ENR-ACME").pinEnabled = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changingThePinAsksForTheOldOneFirst() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        Context context = TenantLogin.get(Context.class);
        GlobalSettingsManager settings = TenantLogin.get(GlobalSettingsManager.class);
        settings.saveEncryptedPin(CryptoUtils.encrypt(CryptoUtils.getKey(context), "1357"), deviceId);
        Intent change = new Intent(context, PinLockActivity.class).putExtra("deviceId", deviceId).putExtra("source", "SETTINGS");
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class, change).setup().get();

        TenantLogin.enterPin(screen, "0000");
        Await.toast(screen.getString(R.string.message_incorrect_pin));
        TenantLogin.enterPin(screen, "1357");
        TenantLogin.enterPin(screen, "2468");
        TenantLogin.enterPin(screen, "2468");

        TenantLogin.waitUntil(screen::isFinishing);
        assertEquals(PinLockActivity.PIN_RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("2468", CryptoUtils.decrypt(CryptoUtils.getKey(context), settings.getEncryptedPin(deviceId)));
    }

    @Test
    public void forgotPinNamesTheSupportAddressTheTenantsServerGave() throws Exception {
        server.tenants.tenants.get("Acme").email = "help@acme.test";
        assertEquals("To reset your PIN, contact your administrator. help@acme.test", forgotPin(TenantLogin.enrol("ENR-ACME")));
    }

    @Test
    public void forgotPinOfATenantWithoutASupportAddressNamesNone() throws Exception {
        assertEquals("To reset your PIN, contact your administrator.", forgotPin(TenantLogin.enrol("ENR-ACME")).trim());
    }

    @Test
    public void thePinScreenOfATenantTheServerDeletedDeletesTheTenant() throws Exception {
        String deviceId = TenantLogin.enrol("ENR-ACME");
        Context context = TenantLogin.get(Context.class);
        DeviceIdStore store = TenantLogin.get(DeviceIdStore.class);
        // The server deletes the device; the app's next request (the catalogue sync) gets 481 and marks it deleted.
        server.tenants.deleteDevice(server.tenants.tenants.get("Acme").devices.values().iterator().next().id);
        TenantApps.sync(deviceId);
        assertTrue(store.isExpectedDeviceId(deviceId));

        Intent change = new Intent(context, PinLockActivity.class).putExtra("deviceId", deviceId).putExtra("source", "SETTINGS");
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class, change).setup().get();

        // The deletion work removes the only tenant, so the screen sends the user to the login screen.
        TenantLogin.waitForScreen(screen, LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(store.getStoredDeviceIds().contains(deviceId));
    }

    /** The text of the dialog that Forgot PIN opens on the tenant's change-PIN screen. */
    private static String forgotPin(String deviceId) {
        Context context = TenantLogin.get(Context.class);
        TenantLogin.get(GlobalSettingsManager.class).saveEncryptedPin(CryptoUtils.encrypt(CryptoUtils.getKey(context), "1357"), deviceId);
        Intent change = new Intent(context, PinLockActivity.class).putExtra("deviceId", deviceId).putExtra("source", "SETTINGS");
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class, change).setup().get();
        screen.findViewById(R.id.forget_pin).performClick();
        Dialog dialog = Await.dialog(Await.titled(screen.getString(R.string.reset_pin_title)));
        TextView text = dialog.findViewById(R.id.bodyTxtVw);
        assertTrue("the dialog shows its whole text", Touch.showsAll(dialog.getWindow(), text));
        return text.getText().toString();
    }
}
