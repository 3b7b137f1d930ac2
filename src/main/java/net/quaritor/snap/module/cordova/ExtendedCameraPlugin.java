/*
 * Extends the camera plugin so each successful capture reply is a JSON object holding the image
 * URI and a generated thumbnail path, plus EXIF date, latitude, longitude and time zone in the
 * five-argument form. Both reply paths do the same steps in order: derive the thumbnail name, ask
 * uiHelper to create it, strip the file protocol from it, then pass the JSON text to the parent's
 * single-string sendSuccessResult. A static helper turns bitmaps upright according to their EXIF
 * orientation.
 */
package net.quaritor.snap.module.cordova;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;

import net.quaritor.snap.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedCameraPlugin extends CameraPlugin {
	private static final String THUMB_URL = "ThumbURL";
	private static final String THUMBNAIL_SUFFIX = "thumb_";
	private static final String ASSET_URL = "AssetsURL";

	/**
	 * The thumbnail is requested from uiHelper before its name is returned, so callers get a path
	 * that has already been asked for.
	 */
	private String getThumbnailUri(String assetsUri) {
		String thumbUri = getThumbnailName(assetsUri);
		uiHelper.createThumbnail(assetsUri, thumbUri);
		return thumbUri;
	}


	/**
	 * Nothing is reported when uiHelper is null. Null EXIF values become empty strings, so every
	 * key is present. If a put fails, the exception is only logged and the keys added so far are
	 * still sent.
	 */
	@Override
	void sendSuccessResult(String dateString, String imageUri, String latString, String longString,
		String timeZone) {
		if (uiHelper != null) {
			String thumbUri = getThumbnailUri(imageUri);
			// Only the thumbnail path is stripped; AssetsURL keeps the caller's URI exactly as
			// given.
			thumbUri = FileHelper.stripFileProtocol(thumbUri);

			JSONObject jsonForm = new JSONObject();
			try {
				jsonForm.put(THUMB_URL, thumbUri);
				jsonForm.put(ASSET_URL, imageUri);

				JSONObject exifMetaData = new JSONObject();
				exifMetaData.put("dateTime", dateString != null ? dateString : "");
				exifMetaData.put("latitude", latString != null ? latString : "");
				exifMetaData.put("longitude", longString != null ? longString : "");
				exifMetaData.put("timeZone", timeZone != null ? timeZone : "");
				jsonForm.put("exifMetadata", exifMetaData);
			} catch (JSONException ex) {
				Logger.error("[ExtendedCameraPlugin][getResponseForm]", ex);
			}

			// Calling super rather than this class's single-string override keeps the JSON text
			// from being treated as an image URI and thumbnailed again.
			super.sendSuccessResult(jsonForm.toString());
		}
	}

	/**
	 * The prefix goes after the last slash, so "/a/b/img.jpg" becomes "/a/b/thumb_img.jpg". With
	 * no slash, lastIndexOf gives -1 and the result is "thumb_" plus the whole URL.
	 */
	private String getThumbnailName(String url) {
		int lastSlash = url.lastIndexOf('/');
		return url.substring(0, lastSlash + 1) + THUMBNAIL_SUFFIX + url.substring(lastSlash + 1);
	}

	@Override
	public void sendSuccessResult(String uri) {
		if (uiHelper != null) {
			String thumbUri = getThumbnailUri(uri);
			thumbUri = FileHelper.stripFileProtocol(thumbUri);

			JSONObject jsonForm = new JSONObject();
			try {
				jsonForm.put(THUMB_URL, thumbUri);
				jsonForm.put(ASSET_URL, uri);
			} catch (JSONException ex) {
				Logger.error("[ExtendedCameraPlugin][sendSuccessResult]", ex);
			}

			super.sendSuccessResult(jsonForm.toString());
		}
	}


	/**
	 * Reads EXIF from the file at uri instead of taking it as arguments, and always leaves the
	 * time zone empty. The metadata is stored as a JSON string, not a nested object. If reading
	 * throws IOException, the form keeps only the two URL keys.
	 */
	private String getResponseForm(String uri, String thumbUrl) {
		JSONObject jsonForm = new JSONObject();
		try {
			jsonForm.put(THUMB_URL, thumbUrl);
			jsonForm.put(ASSET_URL, uri);

			ExifHelper exifHelper = new ExifHelper();
			exifHelper.createInFile(uri);
			exifHelper.readExifData();
			final String lon = exifHelper.getLongitude();
			final String lat = exifHelper.getLatitude();
			String dateString = exifHelper.getDatetime();

			JSONObject exifMetaData = new JSONObject();
			exifMetaData.put("dateTime", dateString != null ? dateString : "");
			exifMetaData.put("latitude", lat != null ? lat : "");
			exifMetaData.put("longitude", lon != null ? lon : "");
			exifMetaData.put("timeZone", "");
			jsonForm.put("exifMetadata", exifMetaData.toString());
		} catch (JSONException | IOException ex) {
			Logger.error("[ExtendedCameraPlugin][getResponseForm]", ex);
		}

		return jsonForm.toString();
	}

	/**
	 * Rotates and/or mirrors the bitmap according to its EXIF orientation value.
	 * Returns null if there is not enough memory to create the rotated bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix transform = new Matrix();

		// postScale mirrors after the rotation, so cases 4, 5 and 7 combine a turn with a
		// horizontal flip.
		switch (orientation) {
			case 2:
				transform.setScale(-1, 1);
				break;
			case 3:
				transform.setRotate(180);
				break;
			case 4:
				transform.setRotate(180);
				transform.postScale(-1, 1);
				break;
			case 5:
				transform.setRotate(90);
				transform.postScale(-1, 1);
				break;
			case 6:
				transform.setRotate(90);
				break;
			case 7:
				transform.setRotate(-90);
				transform.postScale(-1, 1);
				break;
			case 8:
				transform.setRotate(-90);
				break;
			// Orientation 1, 0 or any unknown value returns the same instance, so callers cannot
			// assume they get a new bitmap.
			default:
				return bitmap;
		}

		try {
			// For the quarter-turn cases the result has width and height swapped.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				transform, true);
		} catch (OutOfMemoryError e) {
			Logger.error("[ExtendedCameraPlugin][rotateBitmap] out of memory error while rotating the bitmap", e);
		}

		// Null marks only the out-of-memory case; the source bitmap is not recycled here.
		return null;
	}
}
