/*
 * Tests YoutubePlugin's play action in an opened web app. The first test follows the call into
 * YoutubePlayerActivity, presses back there, and sends the player's result to the host activity.
 * The second test removes every network before the call and expects a refusal, with no player
 * started.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.quaritor.snap.module.cordova.youtube.YoutubePlayerActivity;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class YoutubePluginTest {

    @Test
    public void playsTheVideoInThePlayerAndAnswersWhenTheUserGoesBack() {
        WebAppHost host = WebAppHost.open();
        // The arguments are a video id and a start offset given as a number.
        String callbackId = host.exec("YoutubePlugin", "play", "[\"dQw4w9WgXcQ\", 42]");
        // Await.forResult returns the pending activity start for YoutubePlayerActivity once the
        // plugin has made it.
        ShadowActivity.IntentForResult started = Await.forResult(host.activity, YoutubePlayerActivity.class);
        assertEquals("dQw4w9WgXcQ", started.intent.getStringExtra("VideoId"));
        // The numeric offset reaches the player as the string extra "42".
        assertEquals("42", started.intent.getStringExtra("StartOn"));
        // Until the player returns, the callback's last result is a NO_RESULT placeholder.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), host.last(callbackId).getStatus());

        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, started.intent).setup().get();
        player.onBackPress();
        Intent result = shadowOf(player).getResultIntent();
        // The result is delivered through the host activity's shadow for the started intent, the
        // way the framework would return it to the plugin.
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(player).getResultCode(), result);
        PluginResult played = host.last(callbackId);
        assertEquals(PluginResult.Status.OK.ordinal(), played.getStatus());
        assertEquals("OK", played.getStrMessage());
    }

    @Test
    public void withoutANetworkThePlayerDoesNotOpen() {
        WebAppHost host = WebAppHost.open();
        ConnectivityManager network = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network and the active network info are both cleared, so a connectivity
        // check of either kind finds no network.
        shadowOf(network).setDefaultNetworkActive(false);
        shadowOf(network).setActiveNetworkInfo(null);
        // Activity starts left over from opening the app are drained, so the null check at the end
        // sees only what the play call started.
        while (shadowOf(host.activity).getNextStartedActivityForResult() != null) {
            // the screens the app's start opened
        }

        // call returns the plugin's result directly instead of a callback id.
        PluginResult refused = host.call("YoutubePlugin", "play", "[\"dQw4w9WgXcQ\", 0]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        assertEquals("No network connection", refused.getStrMessage());
        assertEquals(null, shadowOf(host.activity).getNextStartedActivityForResult());
    }
}
