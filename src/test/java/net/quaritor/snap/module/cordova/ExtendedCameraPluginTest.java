package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.CameraActivity;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * navigator.camera.getPicture as the web app calls it ("Camera", registered as ExtendedCameraPlugin).
 * The photo's thumbnail is decoded and written with Bitmap file I/O, which under Robolectric needs
 * the JVM flag --add-opens java.base/java.io=ALL-UNNAMED (not in the build's argLine yet).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendedCameraPluginTest {

    @Test
    public void takePictureOpensTheCameraOnANewImageFileAndACancelIsAnError() {
        WebAppHost host = WebAppHost.open();
        String callbackId = host.exec("Camera", "takePicture", "[50, 1, 1]");
        Intent camera = Await.forResult(host.activity, CameraActivity.class).intent;
        File photo = new File(camera.getStringExtra("INTENT_EXTRA_DESTINATION_FILE_PATH"));
        assertTrue(photo.getParentFile().isDirectory());
        assertTrue(photo.getName().endsWith(".jpg"));

        host.finishStarted(camera, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last(callbackId).getStatus());
        assertEquals("Camera cancelled.", host.last(callbackId).getStrMessage());
    }
}
