package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityIndicatorTest {

    @Test
    public void showThenHideTheSpinnerAndRejectOtherActions() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PluginHost host = new PluginHost(activity);

        String show = host.exec("ActivityIndicator", "show", "[\"Loading\"]");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(net.quaritor.snap.R.id.message)).getText().toString());
        assertEquals(PluginResult.Status.OK.ordinal(), host.last(show).getStatus());

        String hide = host.exec("ActivityIndicator", "hide", "[]");
        assertFalse(dialog.isShowing());
        assertEquals(PluginResult.Status.OK.ordinal(), host.last(hide).getStatus());

        String other = host.exec("ActivityIndicator", "spin", "[]");
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.last(other).getStatus());
    }
}
