package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;

import net.quaritor.snap.R;
import net.quaritor.snap.model.AppStatus;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogFragment;
import net.quaritor.snap.ui.services.AnonymousFtpUploader;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.CryptoUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tenantserver.TenantServer;
import tenantserver.Tenants;

import java.nio.file.Files;
import java.nio.file.Path;

import app.crashreport.SftpServer;

/** Enrolment from the login screen (UserLoginFragment) against the tenant server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private TenantServer server;
    private Tenants.Tenant tenant;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        tenant = server.tenants.addTenant("Acme", "ENR-ACME");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEnrolmentIdTypedEnrolsTheDeviceAndOpensTheCatalogue() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText("ENR-ACME");
        activity.findViewById(R.id.layout_continue_Button).performClick();

        TenantLogin.waitForScreen(activity, CatalogueActivity.class);
        assertEquals(1, tenant.devices.size());
        DeviceIdStore store = TenantLogin.get(DeviceIdStore.class);
        assertEquals(tenant.id, store.getStoredTenantId());
        assertTrue(store.getStoredDeviceIds().contains(store.getStoredDeviceId()));
        Await.toast("ENR-ACME enrolled into Acme");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterEnrolmentTheCatalogueSyncsTheTenantsAppsEachTileWithItsIcon() throws Exception {
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.publish(server, "Acme", 9, "4", "Orders", "1", "<html>orders</html>");
        tenant.portalName = "Acme portal";
        DeviceCatalogFragment page = enrolIntoTheCatalogue("ENR-ACME");

        GridView grid = page.getView().findViewById(R.id.catalogueGridView);
        TenantApps.runServicesUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2
                && tileShowsItsAppsIcon(grid, 0) && tileShowsItsAppsIcon(grid, 1));
        Await.toast("The apps of Acme portal are up to date."); // the portal the connect answer named
    }

    @Test
    public void afterEnrolmentATenantWithNoAppsShowsTheEmptyPage() throws Exception {
        DeviceCatalogFragment page = enrolIntoTheCatalogue("ENR-ACME");

        AppSyncManager sync = TenantLogin.get(AppSyncManager.class);
        TenantApps.runServicesUntil(() -> sync.isSyncCompleted(page.getDeviceIdValue())
                && page.getView().findViewById(R.id.no_apps_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.catalogueGridView).getVisibility());
    }

    /** Enrols with the enrolment id on the login screen and opens the catalogue it starts; the tenant's page once it is its catalogue. */
    private static DeviceCatalogFragment enrolIntoTheCatalogue(String enrolmentId) throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText(enrolmentId);
        activity.findViewById(R.id.layout_continue_Button).performClick();
        Intent started = TenantLogin.waitForScreen(activity, CatalogueActivity.class);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity catalogue = Robolectric.buildActivity(CatalogueActivity.class, started).setup().get();
        Fragment swipe = catalogue.getSupportFragmentManager().findFragmentByTag("catalog");
        DeviceCatalogFragment[] page = new DeviceCatalogFragment[1];
        TenantLogin.waitUntil(() -> (page[0] = (DeviceCatalogFragment) swipe.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceCatalogFragment && f.getView() != null).findFirst().orElse(null)) != null);
        return page[0];
    }

    /** Whether the tile's icon is its app's own (the icon's colour in its middle), not the placeholder. */
    private static boolean tileShowsItsAppsIcon(GridView grid, int position) {
        shadowOf(grid).populateItems();
        int appId = Integer.parseInt(((AppStatus) grid.getAdapter().getItem(position)).getAppConfigInfo().getAppId());
        Drawable icon = ((ImageView) grid.getChildAt(position).findViewById(R.id.app_icon)).getDrawable();
        if (!(icon instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == TenantApps.iconColour(appId);
    }

    @Test
    public void theDebugReportButtonShowsOnlyAfterATwoFingerHoldOfThreeSeconds() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View debug = activity.findViewById(R.id.debugButton);
        assertEquals(View.GONE, debug.getVisibility());
        View screen = Touch.layOut(activity.getWindow());
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 1500, 0));
        screen.dispatchTouchEvent(twoFingers(down, down + 100, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        screen.dispatchTouchEvent(twoFingers(down, down + 1000, MotionEvent.ACTION_MOVE));
        assertEquals(View.GONE, debug.getVisibility());
        screen.dispatchTouchEvent(twoFingers(down, down + 3000, MotionEvent.ACTION_MOVE));
        assertEquals(View.VISIBLE, debug.getVisibility());
        Path reports = Files.createTempDirectory("sftp");
        Files.createDirectories(reports.resolve(AnonymousFtpUploader.REMOTE_BASE_PATH.substring(1)));
        try (SftpServer sftp = new SftpServer(reports)) { // the report goes to this machine and is sent before the test ends
            PreferenceUtils.getDefaultPreferences(activity).edit().putString(AnonymousFtpUploader.PREF_HOST, sftp.getHost())
                    .putInt(AnonymousFtpUploader.PREF_PORT, sftp.getPort()).commit();
            Touch.tap(activity.getWindow(), debug);
            Await.toast(activity.getString(R.string.text_report_sending));
            Await.toast(activity.getString(R.string.debug_report_success));
        }
    }

    private static MotionEvent twoFingers(long down, long at, int action) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] places = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        places[0].x = 300;
        places[0].y = 1500;
        places[1].x = 700;
        places[1].y = 1500;
        return MotionEvent.obtain(down, at, action, 2, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Beside a tenant enrolled by a typed id and one by a user, one enrolled by its scanned id: each id is what its QR screen and web apps give, with the device's name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void aScannedEnrolmentIdEnrolsTheDeviceAndIsWhatItsQrScreenAndWebAppsGive() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Tenants.Tenant beta = server.tenants.addTenant("Beta", "ENR-BETA");
        server.tenants.addTenant("Gamma", null);
        server.tenants.addUser("Gamma", "carol", "secret", Tenants.AUTH_NORMAL);
        String typed = TenantLogin.enrol("ENR-ACME");
        String byUser = TenantLogin.enrolUser("carol", "secret");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.scan_barcode_button).performClick();
        Intent scan = Await.forResult(activity, CaptureActivity.class).intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ENR-BETA"));

        // the earlier enrolments' login screens, still open here, open the catalogue too: the third tenant itself is waited for
        TenantLogin.waitUntil(() -> TenantLogin.get(DeviceIdStore.class).getStoredDeviceIds().size() == 3);
        assertEquals(1, beta.devices.size());
        // the active tenant's QR screen (Settings opens it so), drawn as a phone shows it: the label and the code it reads are the id
        EnrollmentQRCodeActivity qr = Robolectric.buildActivity(EnrollmentQRCodeActivity.class).setup().get();
        TenantLogin.waitUntil(() -> ((ImageView) qr.findViewById(R.id.imgQRCode)).getDrawable() != null);
        String label = ((TextView) qr.findViewById(R.id.lblEnrollment)).getText().toString();
        assertEquals("ENR-BETA", CryptoUtils.decrypt(CryptoUtils.getKey(qr), label));
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Touch.layOut(qr.getWindow()).draw(new Canvas(screen));
        int[] pixels = new int[1080 * 1920];
        screen.getPixels(pixels, 0, 1080, 0, 0, 1080, 1920);
        assertEquals(label, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(1080, 1920, pixels)))).getText());

        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.publish(server, "Gamma", 7, "3", "Stock", "1", "<html>stock</html>");
        JSONObject acme = deviceMetadata(typed);
        assertEquals("ENR-ACME", acme.getString("enrollmentId"));
        assertEquals("the name enrolment gave the device", server.tenants.tenants.get("Acme").devices.values().iterator().next().name, acme.getString("deviceName"));
        assertFalse("a user's sign-in is no enrolment id", deviceMetadata(byUser).has("enrollmentId"));
    }

    /** What getDeviceMetadata answers a web app of the tenant, installed by its catalogue sync. */
    private static JSONObject deviceMetadata(String deviceId) throws Exception {
        TenantApps.sync(deviceId);
        Intent launch = TenantApps.get(MultiAppsManager.class).getLaunchIntent(deviceId, 7, "3", "APP_SOURCE_CATALOG", RuntimeEnvironment.getApplication());
        WebAppHost app = WebAppHost.of(Robolectric.buildActivity(AppActivity.class, launch).setup());
        return new JSONObject(app.call("UtilityPlugin", "getDeviceMetaData", "[]").getMessage());
    }

    @Test
    public void aUserEnrolsWithTheirPasswordOnThePasswordScreen() throws Exception {
        // a name with a plus, as e-mail addresses have, reaches the server as typed
        server.tenants.addUser("Acme", "ann+ops@acme.test", "secret", Tenants.AUTH_NORMAL);
        LoginActivity activity = enterUserAndPassword("ann+ops@acme.test", "secret");

        TenantLogin.waitForScreen(activity, CatalogueActivity.class);
        assertEquals("ann+ops@acme.test", tenant.devices.values().iterator().next().user.name);
    }

    @Test
    public void aWrongPasswordShowsTheEnrolmentError() throws Exception {
        server.tenants.addUser("Acme", "alice", "secret", Tenants.AUTH_NORMAL);
        LoginActivity activity = enterUserAndPassword("alice", "guess");

        String expected = activity.getString(R.string.error_enroll);
        TenantLogin.waitUntil(() -> ShadowToast.showedToast(expected));
        assertEquals(0, tenant.devices.size());
    }

    @Test
    public void forgotPasswordOnThePasswordScreenSendsTheResetMail() throws Exception {
        Tenants.User alice = server.tenants.addUser("Acme", "alice@acme.test", "secret", Tenants.AUTH_NORMAL);
        LoginActivity activity = enterUserAndPassword("alice@acme.test", null);
        activity.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = Await.dialog(Await.with(R.id.edit_recover_email));
        assertEquals("alice@acme.test", ((EditText) dialog.findViewById(R.id.edit_recover_email)).getText().toString());
        dialog.findViewById(R.id.text_button_positive).performClick();

        String sent = activity.getString(R.string.email_sent);
        TenantLogin.waitUntil(() -> sent.contentEquals(((TextView) dialog.findViewById(R.id.text_title)).getText()));
        assertEquals(1, alice.passwordResets.get());
    }

    private static LoginActivity enterUserAndPassword(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText(user);
        activity.findViewById(R.id.layout_continue_Button).performClick();
        TenantLogin.waitUntil(() -> activity.findViewById(R.id.input_password) != null);
        if (password != null) {
            ((EditText) activity.findViewById(R.id.input_password)).setText(password);
            activity.findViewById(R.id.button_login).performClick();
        }
        return activity;
    }

    @Test
    public void aTenantThatAsksForAPinHasItSetBeforeTheCatalogue() throws Exception {
        tenant.pinEnabled = true;
        tenant.pinMandatory = true;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText("ENR-ACME");
        activity.findViewById(R.id.layout_continue_Button).performClick();

        Intent pinSetUp = TenantLogin.waitForScreen(activity, PinLockActivity.class);
        PinLockActivity pinScreen = Robolectric.buildActivity(PinLockActivity.class, pinSetUp).setup().get();
        TenantLogin.enterPin(pinScreen, "1357");
        TenantLogin.enterPin(pinScreen, "1357");
        TenantLogin.waitUntil(pinScreen::isFinishing);
        shadowOf(activity).receiveResult(pinSetUp, shadowOf(pinScreen).getResultCode(), null);

        TenantLogin.waitForScreen(activity, CatalogueActivity.class);
        String deviceId = pinSetUp.getStringExtra("deviceId");
        assertEquals("1357", CryptoUtils.decrypt(CryptoUtils.getKey(activity),
                TenantLogin.get(GlobalSettingsManager.class).getEncryptedPin(deviceId)));
    }

    @Test
    public void anEnrolmentIdAlreadyEnrolledHereIsRefused() throws Exception {
        TenantLogin.enrol("ENR-ACME");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText("enr-acme");
        activity.findViewById(R.id.layout_continue_Button).performClick();

        Await.dialog(Await.titled(activity.getString(R.string.title_wrong_user)));
        assertEquals(1, tenant.devices.size());
    }

    @Test
    public void aWrongEnrolmentIdShowsTheNotEnrolledMessage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText("ENR-NOPE");
        activity.findViewById(R.id.layout_continue_Button).performClick();

        String expected = activity.getString(R.string.user_not_enrolled_message);
        TenantLogin.waitUntil(() -> ShadowToast.showedToast(expected));
        assertEquals(0, tenant.devices.size());
    }
}
