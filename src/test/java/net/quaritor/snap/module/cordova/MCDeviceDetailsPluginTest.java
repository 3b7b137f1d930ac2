package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without the device agent: the first plugin answers empty values, its V2 says why. */
@RunWith(RobolectricTestRunner.class)
public class MCDeviceDetailsPluginTest {

    private final WebAppHost host = WebAppHost.open();

    @Test
    public void withoutTheAgentDetailsAreEmptyAndTheDeviceIsNotEnrolled() {
        PluginResult model = host.call("MCDeviceDetailsPlugin", "getAndroidDeviceDetails", "[\"device_info\", \"model\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), model.getStatus());
        assertEquals("", model.getStrMessage());
        assertEquals("false", host.call("MCDeviceDetailsPlugin", "isEnrolled", "[]").getMessage());
    }

    @Test
    public void v2ReportsAMissingAgentAndInvalidAttributes() {
        PluginResult model = host.call("MCDeviceDetailsPluginV2", "getAndroidDeviceDetails", "[\"device_info\", \"model\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), model.getStatus());
        assertEquals(host.activity.getString(R.string.mc_device_details_mobicontrol_is_not_installed), model.getStrMessage());

        PluginResult invalid = host.call("MCDeviceDetailsPluginV2", "getCustomAttributeValue", "[null]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), invalid.getStatus());
        assertEquals(host.activity.getString(R.string.mc_device_details_invalid_attribute, "null"), invalid.getStrMessage());
    }
}
