/*
 * Tests that the QR code plugin decodes a Base64 PNG, writes it under the app's cache in a folder
 * per device, app and environment, and answers with the file path. A payload that is not an image
 * is answered ERROR with "-1". Native graphics mode is used so PNG encoding and decoding produce
 * real pixels.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodePluginTest {

    @Test
    public void saveQRCodeInCacheWritesThePngIntoTheAppCacheAndRejectsNonImages() throws Exception {
        WebAppHost host = WebAppHost.open();
        Bitmap code = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line, so it sits inside the JSON argument string with no
        // escapes.
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        PluginResult saved = host.call("QrCodePlugin", "saveQRCodeInCache", "[\"" + base64 + "\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), saved.getStatus());
        String path = saved.getStrMessage();
        String cacheDir = host.activity.getCacheDir().getAbsolutePath() + "/" + WebAppHost.DEVICE_ID + "/" + WebAppHost.APP_ID + "/" + WebAppHost.ENVIRONMENT_ID + "/";
        assertTrue(path, path.startsWith(cacheDir) && path.endsWith(".png"));
        // Decoding the saved file back to a width of 4 shows the same picture was written, not
        // just some file at the path.
        assertEquals(4, BitmapFactory.decodeStream(new FileInputStream(path)).getWidth());

        PluginResult notAnImage = host.call("QrCodePlugin", "saveQRCodeInCache", "[\"bm90IGFuIGltYWdl\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), notAnImage.getStatus());
        assertEquals("-1", notAnImage.getMessage());
    }
}
