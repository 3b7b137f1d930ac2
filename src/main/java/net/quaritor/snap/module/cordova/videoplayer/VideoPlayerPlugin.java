package net.quaritor.snap.module.cordova.videoplayer;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video, or a list of videos, full screen in VideoPlayerActivity ("playVideo").
 * args[0] is one URL or a JSON array of URLs; args[1], optional, holds allowControlBar,
 * landscapeMode and loopPlaylist. The result comes when the player closes: success when the
 * videos ended or the user went back, an error with the player's message when a video failed.
 */
public class VideoPlayerPlugin extends CordovaPlugin {

    static final String ACTION_PLAY_VIDEO = "playVideo";
    private static final int REQUEST_PLAY_VIDEO = 41;

    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!ACTION_PLAY_VIDEO.equals(action)) {
            return false;
        }
        Object media = args.get(0);
        JSONArray playlist = media instanceof JSONArray ? (JSONArray) media : new JSONArray().put(args.getString(0));
        JSONObject options = args.optJSONObject(1);
        if (options == null) {
            options = new JSONObject();
        }
        Intent intent = new Intent(cordova.getActivity(), VideoPlayerActivity.class);
        intent.putExtra("mediaUrl", playlist.toString());
        intent.putExtra("allowControlBar", options.optBoolean("allowControlBar", true));
        intent.putExtra("landscapeMode", options.optBoolean("landscapeMode", true));
        intent.putExtra("loopPlaylist", options.optBoolean("loopPlaylist", false));
        this.callbackContext = callbackContext;
        cordova.startActivityForResult(this, intent, REQUEST_PLAY_VIDEO);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_PLAY_VIDEO || callbackContext == null) {
            return;
        }
        String message = intent != null ? intent.getStringExtra("message") : null;
        if (resultCode == Activity.RESULT_OK) {
            callbackContext.success();
        } else {
            callbackContext.error(message != null ? message : "Video playback cancelled");
        }
        callbackContext = null;
    }
}
