/*
 * Checks that NativeToJsPlugin works one way only. A page call to runPlugin is answered as an
 * invalid action, while native code calling executeJs makes the web view load a javascript: URL
 * that runs the page's own runPlugin.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeToJsPluginTest {

    @Test
    public void nativeCodeRunsThePagesPluginAndTheWebAppCallsNoAction() {
        WebAppHost host = WebAppHost.open();
        // The plugin takes no action from the page, so even runPlugin gets INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.call("NativeToJsPlugin", "runPlugin", "[]").getStatus());

        ((NativeToJsPlugin) host.plugin("NativeToJsPlugin")).executeJs();
        // The shadowed web view records the last URL loaded, which here is the script executeJs
        // ran.
        assertEquals("javascript:nativetojsplugin.runPlugin();", shadowOf(host.webView()).getLastLoadedUrl());
    }
}
