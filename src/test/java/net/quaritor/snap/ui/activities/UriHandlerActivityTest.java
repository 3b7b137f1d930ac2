package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.ui.views.CustomViewPager;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import tenantserver.TenantServer;
import tenantserver.Tenants;

/**
 * Enrolment from a deep link (snap://enroll?<the enrolment id, Base64>) as a browser hands it to
 * the app, against the tenant server stand-in on the app's deployment port (run under flock
 * /tmp/tenantserver.lock).
 */
@RunWith(RobolectricTestRunner.class)
public class UriHandlerActivityTest {

    private TenantServer server;
    private Tenants.Tenant tenant;

    @Before
    public void setUp() throws Exception {
        server = ReadMCConfigActivityTest.startServer();
        tenant = server.tenants.addTenant("Acme", "ENR-ACME");
    }

    @After
    public void tearDown() {
        server.stop();
        // autoEnrollmentType is static on LoginActivity, so it is cleared here to keep any value
        // set during one test out of the next.
        LoginActivity.autoEnrollmentType = null;
    }

    /** The link opened as Android resolves it, through the manifest's intent filters. */
    private static Activity openLink(String enrolmentId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snap://enroll?"
                + Base64.encodeToString(enrolmentId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        // If no intent filter matches, resolveActivity returns null and this line fails, instead
        // of the test naming the handler itself.
        link.setClassName(context, context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return ReadMCConfigActivityTest.start(link);
    }

    /** The user swipes on past the last welcome slide. */
    private static void swipeOut(Activity welcome) {
        CustomViewPager pager = welcome.findViewById(R.id.pager);
        // Jumps without animation to the last slide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        long now = SystemClock.uptimeMillis();
        // A drag from the pager's right edge to x=1 over 100 ms makes a leftward swipe past the
        // final page.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 1, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 10, 0));
    }

    @Test
    public void anEnrolmentLinkEnrolsTheTenantItNames() throws Exception {
        Activity uriHandler = openLink("ENR-ACME");
        assertEquals(UriHandlerActivity.class, uriHandler.getClass());
        Activity splash = ReadMCConfigActivityTest.start(TenantLogin.waitForScreen(uriHandler, SplashActivity.class));
        Activity readConfig = ReadMCConfigActivityTest.start(TenantLogin.waitForScreen(splash, ReadMCConfigActivity.class));
        Activity welcome = ReadMCConfigActivityTest.start(TenantLogin.waitForScreen(readConfig, WelcomeActivity.class));
        swipeOut(welcome);
        Activity login = ReadMCConfigActivityTest.start(TenantLogin.waitForScreen(welcome, LoginActivity.class));
        // The login field arrives filled with the decoded enrolment id.
        assertEquals("ENR-ACME", ((EditText) login.findViewById(R.id.input_user_name)).getText().toString());
        login.findViewById(R.id.layout_continue_Button).performClick();

        TenantLogin.waitForScreen(login, CatalogueActivity.class);
        // The server now holds one device for the tenant, and the stored tenant id matches that
        // tenant.
        assertEquals(1, tenant.devices.size());
        assertEquals(tenant.id, TenantLogin.get(DeviceIdStore.class).getStoredTenantId());
    }

    @Test
    public void pastTheWelcomeALinkOpensTheLoginScreenWithItsIdUnlessItsTenantIsEnrolledHere() throws Exception {
        // Enrolling Acme first makes its link one for a tenant that is already on this device.
        TenantLogin.enrol("ENR-ACME");
        server.tenants.addTenant("Beta", "ENR-BETA");
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(context), "deviceOnboarding", true); // as the welcome screen leaves it

        // The link for the already enrolled tenant leads to the splash screen and not to login.
        TenantLogin.waitForScreen(openLink("ENR-ACME"), SplashActivity.class);
        Activity login = ReadMCConfigActivityTest.start(TenantLogin.waitForScreen(openLink("ENR-BETA"), LoginActivity.class));
        assertEquals("ENR-BETA", ((EditText) login.findViewById(R.id.input_user_name)).getText().toString());
    }
}
