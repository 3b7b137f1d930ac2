/*
 * Checks that the tenant name the server holds for an enrolment id reaches the settings screen.
 * Each test starts a tenant server with one tenant, enrols through TenantLogin with that tenant's
 * id, then builds SettingsActivity and reads its tenant-name view. The server is stopped after
 * every test.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import net.quaritor.snap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tenantserver.TenantServer;

/** The tenant's device record that enrolment stores from the server's connect answer, as the settings screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class EnrolledSettingsTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = TenantLogin.startServer();
        // "Acme" is the name the assertion expects back, and "ENR-ACME" is the id the test enrols
        // with.
        server.tenants.addTenant("Acme", "ENR-ACME");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void afterEnrolmentTheSettingsScreenShowsTheTenantTheServerNamed() throws Exception {
        TenantLogin.enrol("ENR-ACME");

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Acme", ((TextView) screen.findViewById(R.id.tenant_name_text)).getText().toString());
    }
}
