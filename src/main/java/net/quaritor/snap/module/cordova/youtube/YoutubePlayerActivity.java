/*
 * Full-screen activity that plays one YouTube video with the android-youtube-player library. It
 * reads the video id, the start offset and the launcher's device, app and environment ids from its
 * intent. It loads the video once the player reports ready. Going back returns a success result in
 * the same intent, and YoutubePlugin reads it. Every resume writes those ids back into the shared
 * DeviceIdStore.
 */
package net.quaritor.snap.module.cordova.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.ui.activities.base.BaseActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public class YoutubePlayerActivity extends BaseActivity {

    private static final String START_ON = "StartOn";
    private static final String VIDEO_ID = "VideoId";
    private static final String IS_ERROR = "IsError";
    private static final String RESULT = "result";

    private String videoId;
    private String deviceId;
    private int appId;
    private String environmentId;
    @Inject
    private DeviceIdStore appConfig;

    private YouTubePlayerView youTubePlayerView;

    @Override
    public void onBackPress() {
        Intent intent = getIntent();
        // YoutubePlugin.onActivityResult reads these extras: IS_ERROR false with RESULT "OK"
        // resolves the JavaScript call with "OK".
        intent.putExtra(RESULT, "OK");
        intent.putExtra(IS_ERROR, false);
        this.setResult(RESULT_OK, intent);

        super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ServiceLocator.getInstance().getInjector().injectMembers(this);

        deviceId = getIntent().getStringExtra("deviceId");
        // Becomes -1 when the launcher passed no app id.
        appId = getIntent().getIntExtra("appId", -1);
        environmentId = getIntent().getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");

        videoId = getIntent().getStringExtra(VIDEO_ID);
        setContentView(R.layout.android_youtube);
        youTubePlayerView = findViewById(R.id.youtubePlayerView);
        // Registering the view as a lifecycle observer lets the player library follow this
        // activity's lifecycle.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // The offset arrives as a string of whole seconds, for example "45", which becomes
                // 45.0f as loadVideo's start time.
                youTubePlayer.loadVideo(videoId, Float.parseFloat(getIntent().getStringExtra(START_ON)));

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources once the activity is destroyed.
        youTubePlayerView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the shared store points at the launcher's device again; the
        // tenant id is looked up from the device id only after the reset.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
        appConfig.setActiveAppId(appId);
        appConfig.setActiveAppEnvironmentId(environmentId);
    }
}
