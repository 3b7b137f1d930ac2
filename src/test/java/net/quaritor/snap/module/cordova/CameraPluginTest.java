/*
 * Runs the camera plugin's "takePicture" through the real CameraActivity twice. First it captures
 * a photo, and the web app must get a JSON answer with a non-empty asset file and a thumbnail
 * file. Then it backs out, and the web app must get an error while the camera screen returns
 * RESULT_CANCELED. Each time the camera's result is passed back to the host by hand.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.CameraActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {

    @Test
    public void aPhotoTakenWithTheCameraScreenComesBackWithItsThumbnail() throws Exception {
        WebAppHost host = WebAppHost.open();
        String picture = host.exec("Camera", "takePicture", "[50, 1, 1]");
        // The plugin must start CameraActivity for a result, and the test builds that activity
        // from the same intent.
        ShadowActivity.IntentForResult started = Await.forResult(host.activity, CameraActivity.class);

        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
        // The looper is idled so the camera screen's setup work runs before the capture button is
        // clicked.
        WebAppHost.idle();
        camera.get().findViewById(R.id.camera_capture_button).performClick();
        WebAppHost.idle();
        assertTrue(camera.get().isFinishing());
        // The camera's result code and intent are delivered to the host by hand, which hands them
        // to the plugin waiting on the callback.
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());

        PluginResult taken = host.last(picture);
        assertEquals(PluginResult.Status.OK.ordinal(), taken.getStatus());
        JSONObject photo = new JSONObject(taken.getStrMessage());
        // AssetsURL is a URI whose path must point to a non-empty file, while ThumbURL is a plain
        // path that must be an existing file.
        assertTrue(new File(Uri.parse(photo.getString("AssetsURL")).getPath()).length() > 0);
        assertTrue(new File(photo.getString("ThumbURL")).isFile());

        String cancelled = host.exec("Camera", "takePicture", "[50, 1, 1]");
        started = Await.forResult(host.activity, CameraActivity.class);
        camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
        camera.get().onBackPress();
        // The cancelled result is passed with no intent, as a back press leaves no data.
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(camera.get()).getResultCode(), null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last(cancelled).getStatus());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera.get()).getResultCode());
    }
}
