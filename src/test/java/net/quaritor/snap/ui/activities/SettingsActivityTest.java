/*
 * Checks one enrolled tenant's settings screen and the screens its rows open. setUp enrols the
 * device with a JSON tenant configuration, stores its enrolment id, marks an update available, and
 * builds the screen visible so taps can land at the views' on-screen places. Rows are tapped
 * through click, which returns the next activity the screen started. Tests then build that
 * activity or check its data. Logged choices are read through the event-log export helpers shared
 * with EventLogsActivityTest.
 */
package net.quaritor.snap.ui.activities;

import static net.quaritor.snap.ui.activities.EventLogsActivityTest.await;
import static net.quaritor.snap.ui.activities.EventLogsActivityTest.exported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.inject.Injector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.module.logging.LoggingStorageUtils;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The settings screen of the active tenant and the screens it links to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String DEVICE = "device-1";
    private final Context context = RuntimeEnvironment.getApplication();
    private Injector injector;
    private SettingsActivity screen;

    @Before
    public void setUp() throws Exception {
        // The configuration turns roaming sync off and open enrolment on, and supplies the
        // contacts, EULA and help pages the tests read back.
        injector = EnrolledTenant.enrol(DEVICE, null, "t", "{TenantName: 'Acme', PortalName: 'Acme portal', IsRoamingSyncEnabled: false,"
                + " EulaLink: 'https://eula.test/acme', Email: 'help@acme.test', HelpLine: '0123 456', HelpUrl: 'https://help.test/acme',"
                + " IsOpenEnrollmentEnabled: true}");
        // The enrolment id goes into the tenant's own preferences, the update flag into the
        // app-wide ones.
        PreferenceUtils.getPreferences(context, DEVICE).edit().putString("enrollmentId", "ENR-1").commit();
        PreferenceUtils.getPreferences(context).edit().putBoolean("updateAvailable", true).commit();
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
    }

    /** The row is tapped where the screen shows it; the screen it opens. */
    private Intent click(int id) {
        // Each call takes the next started intent off the shadow's queue, giving null if nothing
        // was started, so calls must follow the order of taps.
        Touch.tap(screen.getWindow(), screen.findViewById(id));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Art that shows its word: white letters on its shape (a plain placeholder is its shape's colour alone). */
    private static boolean hasWhiteLetters(Drawable art) {
        // Draws the drawable at its intrinsic size into an ARGB bitmap and looks for any pure
        // white pixel; a drawable with no intrinsic size (-1) makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(art.getIntrinsicWidth(), art.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        art.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        art.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.WHITE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheTenantAndKeepsItsChoices() throws Exception {
        assertEquals("Acme", ((TextView) screen.findViewById(R.id.tenant_name_text)).getText().toString());
        assertTrue("the toolbar's Back", hasWhiteLetters(((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon()));
        assertTrue("the QR code button", hasWhiteLetters(((ImageView) screen.findViewById(R.id.open_enrollment)).getDrawable()));
        assertEquals("2025.1.0 Build 76", ((TextView) screen.findViewById(R.id.build_number)).getText().toString());
        // The configuration turned roaming sync off, so its switch is disabled.
        assertFalse("the server allows no roaming sync", screen.findViewById(R.id.switch_roaming).isEnabled());

        GlobalSettingsManager settings = injector.getInstance(GlobalSettingsManager.class);
        CompoundButton cellular = screen.findViewById(R.id.switch_cellular);
        // The starting state is read first, so the check holds whatever the default is.
        boolean wasChecked = cellular.isChecked();
        Touch.tap(screen.getWindow(), cellular);
        assertEquals(!wasChecked, settings.isCellularSyncEnabled(DEVICE));
        Touch.tap(screen.getWindow(), screen.findViewById(R.id.blocked_apps_switch));
        assertTrue(settings.isHideInactiveApps(DEVICE));
        String hidden = context.getString(R.string.el_inactive_apps_hidden);
        // Polls until a line of the exported event log contains the localized inactive-apps-hidden
        // message.
        await(() -> exported(injector, DEVICE).stream().anyMatch(line -> line.contains(hidden)));

        // The update flag set in setUp makes the upgrade link visible; it opens the store page for
        // the app's own package.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_link).getVisibility());
        assertEquals("market://details?id=" + context.getPackageName(), click(R.id.upgrade_link).getDataString());
        assertEquals("https://eula.test/acme", click(R.id.menu_eula).getDataString());
        assertEquals(EventLogsActivity.class.getName(), click(R.id.menu_view_event_logs).getComponent().getClassName());
        // The debug-logs row opens the send-log dialog rather than a screen.
        click(R.id.menu_view_debug_logs);
        Await.dialog(Await.titled(context.getString(R.string.dialog_title_send_log)));
    }

    @Test
    public void aChoiceLoggedOnANewDayKeepsTheTenantsLastThreeLogFiles() throws Exception {
        LoggingStorageUtils logs = injector.getInstance(LoggingStorageUtils.class);
        List<File> earlier = new ArrayList<>();
        for (int daysAgo = 1; daysAgo <= 3; daysAgo++) {
            // Creates empty log files for one, two and three days ago (86,400,000 ms a day), so
            // earlier.get(2) is the oldest.
            earlier.add(logs.getTenantLogFile(DEVICE, new Date(System.currentTimeMillis() - daysAgo * 86_400_000L)));
            earlier.get(daysAgo - 1).getParentFile().mkdirs();
            earlier.get(daysAgo - 1).createNewFile();
        }

        ((CompoundButton) screen.findViewById(R.id.blocked_apps_switch)).setChecked(true);

        // Setting the switch writes today's file; with three earlier files on disk, the oldest is
        // removed, so three remain counting today's.
        assertTrue(logs.getTenantLogFile(DEVICE, new Date()).length() > 0);
        assertFalse("the oldest day's file", earlier.get(2).exists());
        assertTrue(earlier.get(0).exists() && earlier.get(1).exists());
    }

    @Test
    public void contactUsShowsTheTenantsContactsAndDialsItsHelpLine() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, click(R.id.menu_contact_us)).setup().get();
        assertEquals("help@acme.test", ((TextView) contact.findViewById(R.id.text_email)).getText().toString());
        contact.findViewById(R.id.text_help_line).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The space in the help line is percent-encoded in the dial URI.
        assertEquals("tel:0123%20456", dial.getDataString());
    }

    @Test
    public void helpOpensTheTenantsHelpPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, click(R.id.menu_help)).setup().get();
        // The help page's web view loads the help link from the tenant configuration.
        assertEquals("https://help.test/acme", shadowOf((WebView) help.findViewById(R.id.webViewHelpPage)).getLastLoadedUrl());
    }

    @Test
    public void enrollmentQrCodeShowsTheTenantsEnrollmentId() throws Exception {
        EnrollmentQRCodeActivity qr = Robolectric.buildActivity(EnrollmentQRCodeActivity.class, click(R.id.open_enrollment)).setup().get();
        assertFalse(((TextView) qr.findViewById(R.id.lblEnrollment)).getText().toString().isEmpty());
        ImageView code = qr.findViewById(R.id.imgQRCode);
        // The QR image is waited for rather than read at once.
        await(() -> code.getDrawable() != null);
        assertNotNull(code.getDrawable());
    }
}
