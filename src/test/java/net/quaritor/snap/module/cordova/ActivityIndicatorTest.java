/*
 * Checks the ActivityIndicator plugin through a web-app host: "show" opens a progress dialog with
 * the given message, "hide" closes it, and an unknown action is refused.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorTest {

    @Test
    public void showThenHideTheSpinnerAndRejectOtherActions() {
        WebAppHost host = WebAppHost.open();

        // The call returns the plugin's result at once, and its status is an int compared against
        // the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), host.call("ActivityIndicator", "show", "[\"Loading\"]").getStatus());
        Dialog dialog = null;
        // Of the dialogs shown so far, the last one that is a showing AndroidProgressDialog is
        // kept. If there is none, dialog stays null and the test fails on the next line.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AndroidProgressDialog && shown.isShowing()) {
                dialog = shown;
            }
        }
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(net.quaritor.snap.R.id.message)).getText().toString());

        assertEquals(PluginResult.Status.OK.ordinal(), host.call("ActivityIndicator", "hide", "[]").getStatus());
        assertFalse(dialog.isShowing());

        // "spin" is not an action of this plugin, so the answer is INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.call("ActivityIndicator", "spin", "[]").getStatus());
    }
}
