/*
 * Tests VideoPlayerPlugin's playVideo action under Robolectric. A plugin call made through a
 * PluginHost on a real activity starts VideoPlayerActivity for a result, and each test feeds a
 * result back through the host's cordova.onActivityResult to see what the web app's callback
 * receives. The callback holds nothing until the player returns, then carries OK or ERROR. The
 * last test runs the player itself, stepping a two-item playlist forward with its completion
 * listener until the activity finishes.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import net.quaritor.snap.module.cordova.videoplayer.VideoPlayerActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric runs with the plain Android Application class here instead of the one the manifest
 * names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerPluginTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets its own activity,
     * already taken through its lifecycle by setup().
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Every exec and result lookup in a test goes through this one host, so callback ids and last
     * results never cross between tests.
     */
    private final PluginHost host = new PluginHost(activity);

    @Test
    public void playVideoOpensThePlayerAndAnswersWhenItCloses() throws Exception {
        // A single URL string and an options object that sets only loopPlaylist.
        String callbackId = host.exec("VideoPlayerPlugin", "playVideo", "[\"file:///sdcard/clip.mp4\", {\"loopPlaylist\": true}]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent player = started.intent;
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The mediaUrl extra is JSON array text even though one URL string was passed, so the
        // plugin turns a lone URL into a one-item list.
        assertEquals("file:///sdcard/clip.mp4", new JSONArray(player.getStringExtra("mediaUrl")).getString(0));
        assertTrue(player.getBooleanExtra("loopPlaylist", false));
        // The options left allowControlBar out, yet the extra reads true against a false default,
        // so the plugin supplies true.
        assertTrue(player.getBooleanExtra("allowControlBar", false));
        // Null means the plugin has not answered yet; the callback stays open until the player's
        // result arrives.
        assertNull(host.last(callbackId));

        // The request code the plugin started the player with is handed back unchanged, with the
        // player's own intent as the result data.
        host.cordova.onActivityResult(started.requestCode, Activity.RESULT_OK, player);
        assertEquals(PluginResult.Status.OK.ordinal(), host.last(callbackId).getStatus());
    }

    @Test
    public void aFailedVideoReportsThePlayersMessage() {
        // A nested array as the first argument is a playlist, and there is no options object at
        // all.
        String callbackId = host.exec("VideoPlayerPlugin", "playVideo", "[[\"file:///a.mp4\", \"file:///b.mp4\"]]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A player failure is imitated by an intent that carries only a message extra.
        Intent result = new Intent().putExtra("message", "MediaPlayer Error: Unknown");

        host.cordova.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, result);
        PluginResult error = host.last(callbackId);
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        // getMessage returns the JSON-encoded form of the string, so the expected text keeps its
        // quotes.
        assertEquals("\"MediaPlayer Error: Unknown\"", error.getMessage());
    }

    @Test
    public void thePlayerPlaysThePlaylistThroughThenClosesWithOk() {
        String callbackId = host.exec("VideoPlayerPlugin", "playVideo", "[[\"file:///a.mp4\", \"file:///b.mp4\"], {\"allowControlBar\": false}]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The real player activity is built from the intent the plugin started, so it reads the
        // same extras the plugin set.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup().get();
        ViewGroup screen = (ViewGroup) player.findViewById(android.R.id.content);
        // The VideoView is reached as the first child of the first child of the content view; a
        // different player layout would break this path.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0));
        assertEquals("file:///a.mp4", video.getVideoURIString());
        assertTrue(video.getOnPreparedListener() != null);

        player.onBackPress();
        assertFalse(player.isFinishing());
        // The completion listener only has to advance the playlist, so no MediaPlayer is passed.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("file:///b.mp4", video.getVideoURIString());
        // Completing the second and last item closes the player, since this call did not ask for
        // looping.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // The player's own result code and intent go back to the plugin, closing the round trip
        // the plugin opened.
        host.cordova.onActivityResult(started.requestCode, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(PluginResult.Status.OK.ordinal(), host.last(callbackId).getStatus());
    }
}
