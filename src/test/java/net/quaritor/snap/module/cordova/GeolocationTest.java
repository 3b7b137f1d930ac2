/*
 * Checks two Geolocation plugin actions through a freshly opened host. getPermission answers
 * according to the system location mode once both location permissions are granted.
 * getAddressDetails answers an invalid, empty address when nothing is found, and fails when its
 * coordinate arguments are missing.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.provider.Settings;

import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.AppActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;


@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {

    /**
     * Field initialisers run for each test, since JUnit builds a new instance per test, so every
     * test gets its own host.
     */
    private final WebAppHost host = WebAppHost.open();
    private final AppActivity activity = host.activity;

    @Test
    public void getPermissionReportsLocationSwitchedOffThenOn() {
        ShadowApplication shadowApp = Shadow.extract(activity.getApplication());
        // Granting both permissions up front leaves the location mode as the only thing that
        // changes the answer.
        shadowApp.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // last returns the latest result delivered for that callback id, so the action has
        // answered synchronously by this point.
        PluginResult off = host.last(host.exec("Geolocation", "getPermission", "[]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), off.getStatus());
        // With location off, the error message is the value 4, compared in its JSON form.
        assertEquals("4", off.getMessage());

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(PluginResult.Status.OK.ordinal(), host.last(host.exec("Geolocation", "getPermission", "[]")).getStatus());
    }

    @Test
    public void getAddressDetailsWithNoMatchIsInvalidAndMissingArgumentsFail() throws Exception {
        // The test expects no address for these coordinates, so the answer is marked invalid with
        // an empty city.
        JSONObject none = new JSONObject(host.last(host.exec("Geolocation", "getAddressDetails", "[12.5, 77.5]")).getMessage());
        assertFalse(none.getBoolean("isValid"));
        assertEquals("", none.getString("cityName"));

        // With no arguments, reading the coordinates fails and the plugin answers with a JSON
        // exception status.
        PluginResult noArgs = host.last(host.exec("Geolocation", "getAddressDetails", "[]"));
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), noArgs.getStatus());
    }
}
