/*
 * Tests the signature plugin's capture and preview screens and its cropping. Each action starts a
 * screen for a result. run builds that screen from the started intent, lets the test act as the
 * user, then feeds the screen's result code and intent back to the host activity, so the
 * callback's answer can be read with host.last. Capture answers the saved image and thumbnail
 * paths, or an error for a blank pad; preview answers whether the signature was deleted.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.quaritor.snap.R;
import net.quaritor.snap.module.cordova.signature.SignatureCaptureActivity;
import net.quaritor.snap.module.cordova.signature.SignaturePreviewActivity;
import net.quaritor.snap.module.cordova.signature.SignatureUtils;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturePluginTest {

    /**
     * A field, so JUnit's fresh instance per test method gives each test its own host.
     */
    private final WebAppHost host = WebAppHost.open();

    /** Runs the screen the plugin started and hands its result back to the app as Android does. */
    private <T extends Activity> T run(Class<T> screen, ShadowActivity.IntentForResult started, java.util.function.Consumer<T> user) {
        // Checks that the plugin started the expected screen before building it from that intent.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().visible().get();
        // Idling after setup and again after the user's actions runs posted main-thread work, so
        // the screen can have finished before isFinishing is checked.
        WebAppHost.idle();
        user.accept(activity);
        WebAppHost.idle();
        assertTrue(activity.isFinishing());
        // Delivers the finished screen's result to the host activity as Android would for a screen
        // started for a result.
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    @Test
    public void aDrawnSignatureIsSavedWithItsThumbnailAndABlankPadIsCancelled() throws Exception {
        String signed = host.exec("SignaturePlugin", "CaptureSignature", "[\"Sign for delivery\"]");
        run(SignatureCaptureActivity.class, Await.forResult(host.activity, SignatureCaptureActivity.class), pad -> {
            assertEquals("Sign for delivery", ((android.widget.TextView) pad.findViewById(R.id.signature_capture_text)).getText().toString());
            View surface = pad.findViewById(R.id.signaturePad);
            long t = SystemClock.uptimeMillis();
            // One stroke: down at (40,40), twenty moves 10 ms apart each adding (8,4) to reach
            // (200,120), then up there at 300 ms, so the pad has a drawn line when saved.
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
            for (int i = 1; i <= 20; i++) {
                surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + i * 8, 40 + i * 4, 0));
            }
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 120, 0));
            pad.findViewById(R.id.saveButton).performClick();
        });
        PluginResult saved = host.last(signed);
        assertEquals(PluginResult.Status.OK.ordinal(), saved.getStatus());
        JSONObject signature = new JSONObject(saved.getMessage());
        assertFalse(signature.getBoolean("IsCanceled"));
        assertTrue(new File(signature.getString("AssetURL")).isFile());
        assertTrue(new File(signature.getString("ThumbURL")).isFile());

        String blank = host.exec("SignaturePlugin", "CaptureSignature", "[\"Sign\"]");
        // Saving without drawing answers ERROR rather than a signature.
        run(SignatureCaptureActivity.class, Await.forResult(host.activity, SignatureCaptureActivity.class), pad -> pad.findViewById(R.id.saveButton).performClick());
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last(blank).getStatus());
    }

    @Test
    public void thePreviewReportsWhetherTheSignatureWasDeleted() throws Exception {
        File asset = new File(host.activity.getFilesDir(), "sig.png");
        File thumb = new File(host.activity.getFilesDir(), "sig_thmb.png");
        try (FileOutputStream out = new FileOutputStream(asset)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        thumb.createNewFile();
        // Arguments in order: an empty first value, asset id "a1", the image path, the thumbnail
        // path and the text "Signed by A".
        String args = "[\"\", \"a1\", \"" + asset + "\", \"" + thumb + "\", \"Signed by A\"]";

        String kept = host.exec("SignaturePlugin", "PreviewSignature", args);
        // Leaving with back, without deleting, answers OK with isDeleted false.
        run(SignaturePreviewActivity.class, Await.forResult(host.activity, SignaturePreviewActivity.class), SignaturePreviewActivity::onBackPress);
        assertEquals(PluginResult.Status.OK.ordinal(), host.last(kept).getStatus());
        assertFalse(new JSONObject(host.last(kept).getMessage()).getBoolean("isDeleted"));

        String deleted = host.exec("SignaturePlugin", "PreviewSignature", args);
        run(SignaturePreviewActivity.class, Await.forResult(host.activity, SignaturePreviewActivity.class), preview -> {
            preview.findViewById(R.id.deleteButton).performClick();
            // The delete has to be confirmed in the dialog titled alert_delete_signature_title;
            // its positive button removes both files and reports the asset id back.
            Await.dialog(Await.titled(preview.getString(R.string.alert_delete_signature_title))).findViewById(R.id.positiveBtn).performClick();
        });
        JSONObject result = new JSONObject(host.last(deleted).getMessage());
        assertTrue(result.getBoolean("isDeleted"));
        assertEquals("a1", result.getString("assetId"));
        assertFalse(asset.exists());
        assertFalse(thumb.exists());

        // An action name the plugin does not handle is answered INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.call("SignaturePlugin", "EraseSignature", "[]").getStatus());
    }

    @Test
    public void theCropKeepsTheSignaturesLastRowAndColumn() {
        Bitmap pad = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        pad.eraseColor(Color.WHITE);
        pad.setPixel(3, 2, Color.BLACK);
        pad.setPixel(6, 3, Color.BLACK);
        pad.setPixel(0, 5, Color.BLACK);
        // Black pixels at x 0, 3 and 6 and y 2, 3 and 5 give the box x 0..6 and y 2..5; both ends
        // count, so the crop is 7 wide and 4 high.
        Bitmap cropped = new SignatureUtils(host.activity, null, null).cropBitmapToBoundingBox(pad, Color.WHITE);
        assertNotNull(cropped);
        assertEquals(7, cropped.getWidth());
        assertEquals(4, cropped.getHeight());
    }
}
