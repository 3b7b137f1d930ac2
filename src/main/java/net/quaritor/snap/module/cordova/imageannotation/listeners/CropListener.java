/*
 * Callback that reports how a crop ends: either it was cancelled, or it returns the cropped and
 * original bitmaps, a rectangle and the crop view.
 */
package net.quaritor.snap.module.cordova.imageannotation.listeners;

import android.graphics.Bitmap;
import android.graphics.Rect;

import net.quaritor.snap.module.cordova.imageannotation.cropimage.CropImageView;

public interface CropListener {
  void onCancelCrop();

  void onImageCropped(final Bitmap croppedImage, final Bitmap originalImage,  final Rect rect,
                      final CropImageView cropImageView);

}
