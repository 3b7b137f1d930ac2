/*
 * Checks that the browser plugin's "openUrl" starts a VIEW intent on the URL aimed at the browser
 * the package manager resolves, and that an unknown action is refused.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;


import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.AppActivity;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserPluginTest {

    @Test
    public void openUrlStartsTheDefaultBrowserOnTheUrl() {
        WebAppHost host = WebAppHost.open();
        AppActivity activity = host.activity;
        String url = "https://example.test/page";
        // A fake browser is registered for a VIEW intent on this URL, so the package manager has
        // something to resolve it to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        browser.resolvePackageName = "org.example.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);

        // The surf browser is not installed, so the default browser opens the URL.
        host.exec("BrowserPlugin", "openUrl", "[\"" + url + "\", true]");
        // exec returns a callback id instead of a result, so the outcome is read from the next
        // activity the host started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        // The intent is pinned to the package of the resolved browser.
        assertEquals("org.example.browser", started.getPackage());

        // "close" is not an action of this plugin; its result is looked up by the callback id exec
        // returned.
        String other = host.exec("BrowserPlugin", "close", "[]");
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.last(other).getStatus());
    }
}
