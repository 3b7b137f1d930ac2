/*
 * Checks both device-details plugins against a device-info content provider registered under the
 * authority the app queries. The package manager is given an agent package to find, and a shadow
 * makes the certificate detector report the release hash for that package. With the agent present,
 * both plugins answer the provider's values. Without it, the first plugin answers empty values and
 * "false" for enrolment, while V2 answers errors naming the cause.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.quaritor.mobicontrol.agent.AgentDeviceInfoProvider;
import net.quaritor.snap.R;
import net.quaritor.snap.module.enrollment.utils.CertificateDetector;
import net.quaritor.snap.module.enrollment.utils.MobiControlResolver;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * With the device agent (its stand-in), the plugins answer the values its device-info provider
 * holds; without it, the first plugin answers empty values, its V2 says why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MCDeviceDetailsPluginTest.ReleaseSignedAgent.class)
public class MCDeviceDetailsPluginTest {

    /** SHA-1 of the agent maker's release certificate, as the app knows it. */
    private static final String RELEASE_CERTIFICATE_SHA1 = "38ACD18C795012FC5B86F487E2402B0E1FB29472";

    /**
     * The agent is signed with its maker's release certificate, which can't be had: the hash the
     * platform gives for an agent package's certificate is that certificate's. Other packages keep theirs.
     */
    @Implements(CertificateDetector.class)
    public static class ReleaseSignedAgent {
        /**
         * The real detector, so packages outside the agent's prefix still get their real hash.
         */
        @RealObject
        private CertificateDetector real;

        /**
         * Replaces getSignatureHash on every CertificateDetector while this class is in the test's
         * shadows.
         */
        @Implementation
        public String getSignatureHash(String packageName, PackageManager packageManager) {
            // Any package starting with the agent prefix gets the release hash. Others go through
            // Shadow.directlyOn, which runs the real method and not this shadow, so the call does
            // not come back here.
            return packageName.startsWith("net.quaritor.mobicontrol.") ? RELEASE_CERTIFICATE_SHA1
                    : Shadow.directlyOn(real, CertificateDetector.class, "getSignatureHash",
                    ClassParameter.from(String.class, packageName), ClassParameter.from(PackageManager.class, packageManager));
        }
    }

    /**
     * A new host per test, because JUnit builds a new instance of the class for each test.
     */
    private final WebAppHost host = WebAppHost.open();

    /** The agent's package, and its device-info provider under the authority of the URI, holding the values the agent was given. */
    private void installAgent(String packageName, String deviceInfoUri) {
        // The package needs only its name for the package manager to report it installed.
        PackageInfo agent = new PackageInfo();
        agent.packageName = packageName;
        shadowOf(host.activity.getPackageManager()).installPackage(agent);
        // The provider is created under the authority taken from the URI, and each put adds a key
        // and value to the table it names: three device_info entries and one custom attribute, all
        // chaining on the returned provider.
        Robolectric.buildContentProvider(AgentDeviceInfoProvider.class).create(Uri.parse(deviceInfoUri).getAuthority()).get()
                .put("device_info", "serialNumber", "R58N91XKQ2A")
                .put("device_info", "imei", "356938035643809")
                .put("device_info", "isEnrolled", "true")
                .put(AgentDeviceInfoProvider.CUSTOM_ATTRIBUTES, "site", "Dock 4");
    }

    @Test
    public void withTheAgentDetailsAreTheAgentsValues() {
        // The pioneer package is paired with the plain device-info URI.
        installAgent("net.quaritor.mobicontrol.pioneer", MobiControlResolver.MC_DEVICE_INFO_URI);

        assertEquals("R58N91XKQ2A", host.call("MCDeviceDetailsPlugin", "getAndroidDeviceDetails", "[\"device_info\", \"serialNumber\"]").getStrMessage());
        assertEquals("356938035643809", host.call("MCDeviceDetailsPlugin", "getAndroidDeviceDetails", "[\"device_info\", \"imei\"]").getStrMessage());
        assertEquals("Dock 4", host.call("MCDeviceDetailsPlugin", "getCustomAttributeValue", "[\"site\"]").getStrMessage());
        // getMessage gives the JSON form, so "true" here is a boolean answer rather than the
        // string.
        assertEquals("true", host.call("MCDeviceDetailsPlugin", "isEnrolled", "[]").getMessage());
        // an attribute the agent does not hold: the first plugin answers an empty value
        PluginResult unknown = host.call("MCDeviceDetailsPlugin", "getAndroidDeviceDetails", "[\"device_info\", \"wifiMac\"]");
        // An unknown attribute is still answered with OK status here, not an error.
        assertEquals(PluginResult.Status.OK.ordinal(), unknown.getStatus());
        assertEquals("", unknown.getStrMessage());
    }

    /** The elm agent serves the elm authority, which the app asks once the plain one answers nothing. */
    @Test
    public void v2ReadsTheElmAgentAndReportsAttributesItDoesNotHold() {
        // The elm package is paired with the elm URI, so the answers must come from that
        // authority.
        installAgent("net.quaritor.mobicontrol.elm", MobiControlResolver.ELM_DEVICE_INFO_URI);

        PluginResult serial = host.call("MCDeviceDetailsPluginV2", "getAndroidDeviceDetails", "[\"device_info\", \"serialNumber\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), serial.getStatus());
        assertEquals("R58N91XKQ2A", serial.getStrMessage());
        assertEquals("356938035643809", host.call("MCDeviceDetailsPluginV2", "getAndroidDeviceDetails", "[\"device_info\", \"imei\"]").getStrMessage());
        assertEquals("Dock 4", host.call("MCDeviceDetailsPluginV2", "getCustomAttributeValue", "[\"site\"]").getStrMessage());
        // V2 answers enrolment as the string "true", read through getStrMessage.
        assertEquals("true", host.call("MCDeviceDetailsPluginV2", "isEnrolled", "[]").getStrMessage());

        PluginResult unknown = host.call("MCDeviceDetailsPluginV2", "getAndroidDeviceDetails", "[\"device_info\", \"wifiMac\"]");
        // Unlike the first plugin, V2 answers an unknown attribute with an error.
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.getStatus());
        // The error text is the app's invalid-attribute string, formatted with the name that was
        // asked for.
        assertEquals(host.activity.getString(R.string.mc_device_details_invalid_attribute, "wifiMac"), unknown.getStrMessage());
        PluginResult unknownCustom = host.call("MCDeviceDetailsPluginV2", "getCustomAttributeValue", "[\"floor\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknownCustom.getStatus());
        assertEquals(host.activity.getString(R.string.mc_device_details_invalid_attribute, "floor"), unknownCustom.getStrMessage());
    }

    @Test
    public void withoutTheAgentDetailsAreEmptyAndTheDeviceIsNotEnrolled() {
        // No agent is installed in this test, so the provider has nothing to answer.
        PluginResult model = host.call("MCDeviceDetailsPlugin", "getAndroidDeviceDetails", "[\"device_info\", \"model\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), model.getStatus());
        assertEquals("", model.getStrMessage());
        // Without the agent, the enrolment answer is the boolean false.
        assertEquals("false", host.call("MCDeviceDetailsPlugin", "isEnrolled", "[]").getMessage());
    }

    @Test
    public void v2ReportsAMissingAgentAndInvalidAttributes() {
        PluginResult model = host.call("MCDeviceDetailsPluginV2", "getAndroidDeviceDetails", "[\"device_info\", \"model\"]");
        // V2 reports the missing agent as an error.
        assertEquals(PluginResult.Status.ERROR.ordinal(), model.getStatus());
        assertEquals(host.activity.getString(R.string.mc_device_details_mobicontrol_is_not_installed), model.getStrMessage());

        // A JSON null argument is rejected as an invalid attribute, with "null" in the text, even
        // though no agent is installed. The attribute is therefore checked before the agent is
        // looked for.
        PluginResult invalid = host.call("MCDeviceDetailsPluginV2", "getCustomAttributeValue", "[null]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), invalid.getStatus());
        assertEquals(host.activity.getString(R.string.mc_device_details_invalid_attribute, "null"), invalid.getStrMessage());
    }
}
