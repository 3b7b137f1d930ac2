package net.quaritor.snap.ui.activities;

import static net.quaritor.snap.ui.activities.EventLogsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.snap.R;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens the settings screen links to (contact us, help, enrolment QR code), for the active tenant. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {

    private static final String DEVICE = "device-1";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        EnrolledTenant.enrol(DEVICE, null, "t", "{TenantName: 'Acme', PortalName: 'Acme portal',"
                + " Email: 'help@acme.test', HelpLine: '0123 456', HelpUrl: 'https://help.test/acme',"
                + " IsOpenEnrollmentEnabled: true}");
        PreferenceUtils.getPreferences(context, DEVICE).edit().putString("enrollmentId", "ENR-1").commit();
    }

    @Test
    public void contactUsShowsTheTenantsContactsAndDialsItsHelpLine() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("help@acme.test", ((TextView) contact.findViewById(R.id.text_email)).getText().toString());
        contact.findViewById(R.id.text_help_line).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123%20456", dial.getDataString());
    }

    @Test
    public void helpOpensTheTenantsHelpPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("https://help.test/acme", shadowOf((WebView) help.findViewById(R.id.webViewHelpPage)).getLastLoadedUrl());
    }

    @Test
    public void enrollmentQrCodeShowsTheTenantsEnrollmentId() throws Exception {
        EnrollmentQRCodeActivity qr = Robolectric.buildActivity(EnrollmentQRCodeActivity.class).setup().get();
        assertFalse(((TextView) qr.findViewById(R.id.lblEnrollment)).getText().toString().isEmpty());
        ImageView code = qr.findViewById(R.id.imgQRCode);
        await(() -> code.getDrawable() != null);
        assertNotNull(code.getDrawable());
    }
}
