package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.WebAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void anInstalledAppOpensItsStartPageUnderItsName() {
        WebAppHost host = WebAppHost.open();
        assertFalse(host.activity.isFinishing());
        String url = shadowOf(host.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.contains("/" + WebAppHost.APP_ID + "/" + WebAppHost.ENVIRONMENT_ID + "/index.html?ts="));
        assertEquals(WebAppHost.APP_NAME, ((TextView) host.activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
