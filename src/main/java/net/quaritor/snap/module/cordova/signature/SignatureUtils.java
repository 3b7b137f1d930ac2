/*
 * Provides helpers for a signature feature: cache directory setup, cropping a bitmap to its
 * non-background content, building the JSON reply, naming files and writing a small PNG thumbnail.
 * getThumbnailUri ties the thumbnail steps together by deriving a "_thmb" name, calling
 * processImage to decode and write the image, then checking that the file exists. processImage
 * deletes its output when writing fails, and that existence check is how the failure reaches the
 * caller. The Activity, UiHelper and StorageHelper passed to the constructor are shared by these
 * methods.
 */
package net.quaritor.snap.module.cordova.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;

import org.json.JSONObject;

public class SignatureUtils {
	private static final String THUMBNAIL_SUFFIX = "_thmb";
	private static final String DDMMYY = "ddMMyyyy";
	private static final String HHMMSS = "HHmmss";
	private static final int THUMBNAIL_HEIGHT = 150;
	private static final int THUMBNAIL_WIDTH = 150;
	/**
	 * PNG is lossless, so Bitmap.compress ignores this quality value for the PNG thumbnails
	 * written in processImage.
	 */
	private static final int QUALITY = 50;
	private static final String EMPTY = "";
	private static final String UNDERSCORE = "_";
	private static final String DOT_PNG = ".png";
	private static final String IS_CANCELED = "IsCanceled";
	private static final String THUMB_URL = "ThumbURL";
	private static final String ASSET_URL = "AssetURL";
	private Activity activity;
	private UiHelper uiHelper;
	private StorageHelper storageHelper;

	public SignatureUtils(Activity activity, UiHelper uiHelper, StorageHelper storageHelper) {
		this.activity = activity;
		this.uiHelper = uiHelper;
		this.storageHelper = storageHelper;
	}

	/**
	 * Creates the directory that DirPath returns, along with any missing parents, only when that
	 * path is not already a directory.
	 */
	public void CreatePath(String deviceId, int appId, String environmentId) {
		File directory = new File(DirPath(deviceId, appId, environmentId));
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
	}

	public String DirPath(String deviceId, int appId, String environmentId) {
		return storageHelper.getAppCacheDirectory(deviceId, appId, environmentId);
	}

	/* --- routine to crop down bitmap image to bounding box --- */
	public Bitmap cropBitmapToBoundingBox(Bitmap BitmapToCrop, int backgroudColor) {
		// Each bound stays -1 until its scan finds a non-background pixel; topRow and leftCol are
		// coordinates, while bottomTrim and rightTrim count the rows and columns to cut from the
		// bottom and right.
		int topRow = -1;
		int leftCol = -1;
		int bottomTrim = -1;
		int rightTrim = -1;
		int i;
		final int[] pixels = new int[BitmapToCrop.getHeight() * BitmapToCrop.getWidth()];
		int pixelIndex;
		int length = pixels.length;

		BitmapToCrop.getPixels(pixels, 0, BitmapToCrop.getWidth(), 0, 0, BitmapToCrop.getWidth(),
				BitmapToCrop.getHeight());

		// This is a row-major scan. The first pixel that differs from backgroudColor sets topRow to
		// its row (i / width).
		for (i = 0; i < pixels.length; i++) {
			if (pixels[i] != backgroudColor) {
				topRow = i / BitmapToCrop.getWidth();
				break;
			}
		}

		// When every pixel equals the background colour there is no box, so the caller gets null;
		// past this check each later scan is sure to find a pixel, so no bound stays -1.
		if (topRow < 0)
			return null;

		// This walks each column from top to bottom, so leftCol holds the leftmost column that has
		// a non-background pixel.
		outer: for (i = 0; i < BitmapToCrop.getWidth(); i++) {
			int loc = i;
			while (loc < length) {
				if (pixels[loc] != backgroudColor) {
					leftCol = loc % BitmapToCrop.getWidth();
					break outer;
				}
				loc += BitmapToCrop.getWidth();
			}
		}
		for (i = pixels.length - 1; i >= 0; i--) {
			if (pixels[i] != backgroudColor) {
				// Counts the whole background rows after the last content pixel: with width 4 and
				// 12 pixels, a last hit at index 6 gives (11 - 6) / 4 = 1 row to trim.
				bottomTrim = (length - 1 - i) / BitmapToCrop.getWidth();
				break;
			}
		}

		// Walks the columns from the rightmost leftward, each from bottom to top; with width 4,
		// the first content found in column 2 gives rightTrim 4 - 1 - 2 = 1.
		outer: for (i = pixels.length - 1; i >= 0; i--) {
			pixelIndex = i;
			while (pixelIndex >= 0) {
				if (pixels[pixelIndex] != backgroudColor) {
					rightTrim = BitmapToCrop.getWidth() - 1 - pixelIndex % BitmapToCrop.getWidth();
					break outer;
				}
				pixelIndex -= BitmapToCrop.getWidth();
			}
		}
		// Width and height subtract both offsets: with width 4, leftCol 1 and rightTrim 1, the
		// crop is 2 columns wide and starts at column 1.
		return Bitmap.createBitmap(BitmapToCrop, leftCol, topRow, (BitmapToCrop.getWidth() - leftCol - rightTrim),
				(BitmapToCrop.getHeight() - topRow - bottomTrim));
	}

	/* --- routine to create response form --- */
	public JSONObject getResponseForm(boolean IsCanceled, String AssetUrl, String ThumbUrl) {

		// A failure from put is only printed, so the caller still gets an object, possibly missing
		// keys; with org.json, putting a null URL also leaves that key out.
		JSONObject responseForm = new JSONObject();
		try {
			responseForm.put(IS_CANCELED, IsCanceled);
			responseForm.put(THUMB_URL, ThumbUrl);
			responseForm.put(ASSET_URL, AssetUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseForm;
	}

	public String getThumbnailName(String uri) {
		// Inserts the suffix before the last dot, so "sig.png" becomes "sig_thmb.png"; a uri with
		// no dot makes lastIndexOf return -1 and substring throw.
		int lastDotIndex = uri.lastIndexOf('.');
		return uri.substring(0, lastDotIndex) + THUMBNAIL_SUFFIX
				+ uri.substring(lastDotIndex, uri.length());
	}

	public String getThumbnailUri(String originalUrl) {
		if (originalUrl.equalsIgnoreCase(EMPTY)) {
			return EMPTY;
		}
		String thumbUri = getThumbnailName(originalUrl);
		processImage(originalUrl, thumbUri);
		// processImage deletes its output when a write fails, so a missing file here means failure
		// and the caller gets an empty string.
		if (!new File(SnapUtils.getUriPath(thumbUri)).exists()) {
			return EMPTY;
		}
		return thumbUri;
	}

	public void processImage(String originalUrl, String thumbUrl) {
		String path = SnapUtils.getUriPath(originalUrl);
		// The bitmap is decoded at thumbnail size, and extractThumbnail is asked for that same
		// width and height, so the thumbnail keeps the decoded size.
		Bitmap originalBmp = uiHelper.decodeSampledBitmap(path, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
		Bitmap dstBmp = ThumbnailUtils.extractThumbnail(originalBmp, originalBmp.getWidth(), originalBmp.getHeight());
		path = SnapUtils.getUriPath(thumbUrl);
		Uri uriThumb = Uri.fromFile(new File(path));
		try {
			final OutputStream outStream = activity.getContentResolver().openOutputStream(uriThumb);
			boolean written = dstBmp.compress(Bitmap.CompressFormat.PNG, QUALITY, outStream);
			outStream.close();
			if (!written) {
				throw new IOException("Thumbnail could not be written");
			}
		} catch (FileNotFoundException e) {
			Logger.logException("[SignaturePlugin][processImage] file not found exception", e);
			// Removing the partial file lets getThumbnailUri detect the failure by checking
			// whether the file exists.
			new File(path).delete();
		} catch (IOException e) {
			Logger.logException("[SignaturePlugin][processImage] IOException", e);
			new File(path).delete();
		} finally {
			// Recycles the thumbnail bitmap whether or not the write succeeded, so it must not be
			// used after this method returns.
			if (dstBmp != null) {
				dstBmp.recycle();
			}
		}
	}

	/**
	 * Builds a name of the form ddMMyyyy_HHmmss.png from the current time in the default time
	 * zone; names are unique only to the second, so two calls within one second give the same
	 * name.
	 */
	public String randomName() {
		Date date = new Date();

		DateFormat dateFormat = new SimpleDateFormat(DDMMYY);
		DateFormat timeFormat = new SimpleDateFormat(HHMMSS);

		return dateFormat.format(date) + UNDERSCORE + timeFormat.format(date) + DOT_PNG;
	}

}
