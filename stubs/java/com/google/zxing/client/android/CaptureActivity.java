/*
 * Stand-in for the capture screen of the ZXing barcode scanner (com.google.zxing.client.android,
 * as zxing-android-embedded 2.x shipped it), which is not served: the device camera can't be had
 * here. The frame the camera would see is an image file named by the intent extra CAMERA_FRAME or
 * the system property camera.frame; the QR code in it is decoded with ZXing core and returned as
 * SCAN_RESULT (RESULT_OK), or RESULT_CANCELED when there is no frame or no code in it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String frame = getIntent().getStringExtra("CAMERA_FRAME");
        if (frame == null) {
            frame = System.getProperty("camera.frame");
        }
        Bitmap bitmap = frame == null ? null : BitmapFactory.decodeFile(frame);
        String code = bitmap == null ? null : decode(bitmap);
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent("com.google.zxing.client.android.SCAN");
            result.putExtra("SCAN_RESULT", code);
            result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        try {
            Result result = new MultiFormatReader().decode(image);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
