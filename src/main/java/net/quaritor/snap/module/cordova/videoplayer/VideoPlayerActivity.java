/*
 * Plays, full screen, a playlist of video URIs that arrives as JSON array text in the "mediaUrl"
 * extra, using a VideoView inside a black RelativeLayout. play() loads the entry at
 * currentFileIndex, onPrepared starts it, and onCompletion either moves to the next entry through
 * playNext or stops and finishes with RESULT_OK. Playback errors, or a playlist that does not
 * parse, finish with RESULT_CANCELED and a "message" extra. currentPosition and currentFileIndex
 * are written in onPause and onSaveInstanceState and read back in onRestoreInstanceState and
 * onResume, so playback resumes after a pause or a recreation.
 */
package net.quaritor.snap.module.cordova.videoplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import net.quaritor.snap.ui.activities.BackPressListener;
import net.quaritor.snap.ui.activities.BackPressRegistrar;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoPlayerActivity extends AppCompatActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, BackPressListener {

    // Declare variables
    private String TAG = this.getClass().getSimpleName();
    /**
     * Replaced in onCreate by the "landscapeMode" extra, which defaults to true.
     */
    private boolean landscapeMode = true;
    private VideoView mVideoView = null;
    private MediaPlayer mMediaPlayer = null;
    private MediaController mMediaController = null;
    private boolean allowControlBar;
    private String mVideoUrl;
    /**
     * Captured in onPause and saved in the state bundle, then passed to seekTo in onResume; it is
     * 0 on a first launch, so playback starts at the beginning.
     */
    private int currentPosition;

    private boolean loopPlaylist;
    private JSONArray playlist;
    /**
     * Index into playlist; playNext wraps it back to 0 after the last entry.
     */
    private int currentFileIndex = 0;

    @Override
    public void onBackPress() {
        // When the control bar is disabled a back press does nothing, so the user cannot leave
        // until playback ends or fails.
        if (allowControlBar) {
            wrapItUp(RESULT_OK, null);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate : " + percent + "%");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion triggered.");
        // For a three-entry playlist, indices 0 and 1 advance; at index 2 it finishes unless
        // loopPlaylist is set, in which case playNext wraps to 0.
        if (loopPlaylist || currentFileIndex < playlist.length() - 1) {
            try {
                playNext();
            } catch (JSONException e) {
                Log.w(TAG, e.toString());
            }
        } else {
            stop();
            wrapItUp(RESULT_OK, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BackPressRegistrar().registerBackPressCallback(this, this);

        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        BaseBundle extras = getIntent().getExtras();
        mVideoUrl = extras.getString("mediaUrl");
        try {
            playlist = new JSONArray(mVideoUrl);
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }

        allowControlBar = extras.getBoolean("allowControlBar", true);
        landscapeMode = extras.getBoolean("landscapeMode", true);
        loopPlaylist = extras.getBoolean("loopPlaylist", false);

        if (landscapeMode) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        RelativeLayout relLayout = new RelativeLayout(this);
        relLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams relLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        relLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mVideoView = new VideoView(this);
        mVideoView.setLayoutParams(relLayoutParam);
        relLayout.addView(mVideoView);
        setContentView(relLayout, relLayoutParam);

        // This check comes after setContentView, so an invalid playlist finishes the activity with
        // a view already in place.
        if (playlist == null) {
            wrapItUp(RESULT_CANCELED, "Invalid playlist");
            return;
        }

        // play() only sets the URI and listeners; playback begins in onPrepared, and onResume also
        // calls start.
        try {
            play();
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy triggered.");
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Produces text such as "MediaPlayer Error: Server Died (code) extra"; in the default
        // branch the code appears twice.
        StringBuilder error = new StringBuilder();
        error.append("MediaPlayer Error: ");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error.append("Not Valid for Progressive Playback");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error.append("Server Died");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error.append("Unknown");
                break;
            default:
                error.append(" Non standard (");
                error.append(what);
                error.append(")");
        }
        error.append(" (" + what + ") ");
        error.append(extra);
        Log.e(TAG, error.toString());
        wrapItUp(RESULT_CANCELED, error.toString());
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
        // well.
        return true;
    }

    @Override
    protected void onPause() {
        // The position is read before pausing so that onResume can seek back to it.
        currentPosition = mVideoView.getCurrentPosition();
        pause();

        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        Log.d(TAG, "Stream is prepared");
        mMediaPlayer = mp;
        mp.setOnBufferingUpdateListener(this);

        mVideoView.requestFocus();

        mVideoView.start();

        // With a delay of 0, checkIfPlaying runs on the next pass of the view's message queue and
        // reposts itself from there.
        mVideoView.postDelayed(checkIfPlaying, 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The framework calls this after onCreate and before onResume, so playlist is already
        // parsed here and the seek set here is repeated in onResume.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("pos");
            currentFileIndex = savedInstanceState.getInt("fileIndex");

            Uri uri = null;
            try {
                uri = Uri.parse(playlist.getString(currentFileIndex));
            } catch (JSONException e) {
                Log.w(TAG, e.toString());
            }
            mVideoView.setVideoURI(uri);
            mVideoView.seekTo(currentPosition);
        }
    }

    @Override
    protected void onResume() {
        mVideoView.seekTo(currentPosition);

        // Skipped when a prepared callback has already started the video.
        if (!mVideoView.isPlaying()) {
            start();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("pos", currentPosition);
        outState.putInt("fileIndex", currentFileIndex);
    }

    @Override
    public void onStop() {
        pause();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events unconsumed by the activity.
        return false;
    }

    private void pause() {
        Log.d(TAG, "Pausing video.");

        mVideoView.pause();
    }

    private void play() throws JSONException {
        Uri video = Uri.parse(playlist.getString(currentFileIndex));

        try {
            // The listeners are set before the URI so that the prepare, completion and error
            // callbacks of this load reach the activity.
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setVideoURI(video);

            mMediaController = new MediaController(this);

            mMediaController.setAnchorView(mVideoView);
            mMediaController.setMediaPlayer(mVideoView);

            // The controller is still attached and only hidden, so the VideoView keeps a media
            // controller even without a visible bar.
            if (!allowControlBar) {
                mMediaController.setVisibility(View.GONE);
            }

            mVideoView.setMediaController(mMediaController);
        } catch (Throwable e) {
            Log.w(TAG, e.toString());
        }
    }

    private void playNext() throws JSONException {
        // Wraps around: with three entries, index 2 becomes 0, and index 0 becomes 1.
        if (currentFileIndex == playlist.length() - 1) {
            currentFileIndex = 0;
        } else {
            currentFileIndex += 1;
        }

        Uri video = Uri.parse(playlist.getString(currentFileIndex));
        mVideoView.setVideoURI(video);
        start();
    }

    // Polls until playback has actually advanced
    private Runnable checkIfPlaying = new Runnable() {
        @Override
        public void run() {
            // Does no other work; it stops rescheduling itself once the position passes 0 and
            // otherwise checks again every 100 ms.
            if (mVideoView.getCurrentPosition() > 0) {
                return;
            } else {
                mVideoView.postDelayed(checkIfPlaying, 100);
            }
        }
    };

    private void start() {
        Log.d(TAG, "Starting video.");
        mVideoView.start();
    }

    private void stop() {
        Log.d(TAG, "Stopping video.");
        mVideoView.stopPlayback();
    }

    /**
     * Reuses the launching intent as the result, with message null on a normal finish and an error
     * text otherwise, then closes the activity.
     */
    private void wrapItUp(int resultCode, String message) {
        Log.d(TAG, "wrapItUp was triggered.");
        Intent intent = getIntent();
        intent.putExtra("message", message);
        setResult(resultCode, intent);
        finish();
    }

}
