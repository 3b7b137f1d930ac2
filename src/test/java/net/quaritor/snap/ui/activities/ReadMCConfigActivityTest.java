/*
 * Follows enrolment driven by the enrolment id in the app's managed configuration, through the
 * chain of screens from the launcher entry to the catalogue. Tests set the application
 * restrictions through Robolectric's RestrictionsManager shadow. They do this either before
 * launch, or while a screen is up and followed by a restrictions-changed broadcast. Each screen is
 * reached by taking the intent the previous one started and building it with start. Results are
 * checked on the server's tenant records, the stored tenant id and the login intent's extras.
 * Where a test begins past the welcome screen, the "deviceOnboarding" preference is set by hand.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tenantserver.TenantServer;
import tenantserver.Tenants;

/**
 * Enrolment from the managed configuration that the device-management agent hands the app
 * (application restrictions, key "enrollmentid"), from the app's start, against the tenant server
 * stand-in on the port the app's deployment settings name (run under flock /tmp/tenantserver.lock).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMCConfigActivityTest {

    private TenantServer server;
    private Tenants.Tenant tenant;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        tenant = server.tenants.addTenant("Acme", "ENR-ACME");
    }

    @After
    public void tearDown() {
        server.stop();
        LoginActivity.autoEnrollmentType = null; // static: the next test's login screen starts without it
    }

    /** The app's test set-up (TenantLogin), with the server on the port of the app's own deployments, stored as the splash stores them. */
    static TenantServer startServer() throws Exception {
        // The server TenantLogin starts is stopped at once, keeping the rest of that call's
        // set-up. The deployment details are then seeded, and a server is started on the port they
        // name.
        TenantLogin.startServer().stop();
        SnapUtils.seedDeploymentDetails(RuntimeEnvironment.getApplication(), new GsonHelper());
        return Await.serverOnTheDeploymentPort();
    }

    /** Starts the screen the intent names, as Android does, and lets its main-thread work run. */
    static Activity start(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component, so the intent must be
        // explicit; an implicit intent has no component and fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Idling the main looper runs the work the activity posted while starting, such as its
        // move on to the next screen.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent of the app's own package, so the first screen is the manifest's
        // entry point.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void configure(String enrolmentId) {
        Bundle configuration = new Bundle();
        configuration.putString("enrollmentid", enrolmentId);
        // Replaces the restrictions with a bundle holding only the enrolment id.
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(configuration);
    }

    @Test
    public void anEnrolmentIdInTheManagedConfigurationEnrolsTheTenantFromTheStart() throws Exception {
        configure("ENR-ACME");
        Activity splash = launch();
        Activity readConfig = start(TenantLogin.waitForScreen(splash, ReadMCConfigActivity.class));
        Activity welcome = start(TenantLogin.waitForScreen(readConfig, WelcomeActivity.class));
        Intent login = TenantLogin.waitForScreen(welcome, LoginActivity.class);
        // The id reaches login as a prefilled extra; starting login then completes enrolment and
        // opens the catalogue.
        assertEquals("ENR-ACME", login.getStringExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID"));

        TenantLogin.waitForScreen(start(login), CatalogueActivity.class);
        // One device on the tenant's record, and its id stored as the app's tenant, show that
        // enrolment went through the server.
        assertEquals(1, tenant.devices.size());
        assertEquals(tenant.id, TenantLogin.get(DeviceIdStore.class).getStoredTenantId());
    }

    @Test
    public void aConfigurationThatArrivesOnTheWelcomeScreenStartsTheEnrolment() throws Exception {
        Activity readConfig = start(TenantLogin.waitForScreen(launch(), ReadMCConfigActivity.class));
        Activity welcome = start(TenantLogin.waitForScreen(readConfig, WelcomeActivity.class));
        configure("ENR-ACME");
        // The configuration changes after the welcome screen is up, so only the broadcast makes
        // the app read it again.
        welcome.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));

        Intent login = TenantLogin.waitForScreen(welcome, LoginActivity.class);
        assertEquals("ENR-ACME", login.getStringExtra("INTENT_EXTRA_PREFILLED_ENROLLMENT_ID"));
        // This path also sets the auto-enrolment type extra, checked for "P1".
        assertEquals("P1", login.getStringExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE"));
    }

    @Test
    public void aConfigurationThatArrivesOnTheLoginScreenEnrolsItsTenant() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        configure("ENR-ACME");
        login.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));

        TenantLogin.waitForScreen(login, CatalogueActivity.class);
        assertEquals(1, tenant.devices.size());
    }

    @Test
    public void pastTheWelcomeANewConfiguredIdIsEnrolledOnTheNextStartThenTheCatalogueOpens() throws Exception {
        server.tenants.addTenant("Beta", "ENR-BETA");
        TenantLogin.enrol("ENR-BETA");
        // A device already enrolled elsewhere and past onboarding still enrols a newly configured
        // id on the next launch; the launch after that goes straight to the catalogue.
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()), "deviceOnboarding", true); // as the welcome screen leaves it
        configure("ENR-ACME");

        Intent login = TenantLogin.waitForScreen(launch(), LoginActivity.class);
        assertEquals("P1", login.getStringExtra("INTENT_EXTRA_AUTO_ENROLLMENT_TYPE"));
        TenantLogin.waitForScreen(start(login), CatalogueActivity.class);
        assertEquals(1, tenant.devices.size());
        TenantLogin.waitForScreen(launch(), CatalogueActivity.class);
    }

    @Test
    public void pastATenantEnrolledFromTheConfigurationAnotherConfiguredIdIsNotEnrolled() throws Exception {
        Tenants.Tenant beta = server.tenants.addTenant("Beta", "ENR-BETA");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        configure("ENR-ACME");
        login.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        TenantLogin.waitForScreen(login, CatalogueActivity.class);
        // After the configured tenant is enrolled, a different configured id on the next launch
        // reaches the catalogue and adds no device to the second tenant.
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()), "deviceOnboarding", true);
        configure("ENR-BETA");

        TenantLogin.waitForScreen(launch(), CatalogueActivity.class);
        assertEquals(0, beta.devices.size());
    }
}
