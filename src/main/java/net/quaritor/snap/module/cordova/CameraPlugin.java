/*
 * Cordova plugin that answers the "takePicture" action. execute stores the CallbackContext and
 * opens either CameraActivity or a system chooser for a picked image. onActivityResult uses the
 * request code to tell the two cases apart. callbackContext and imageFilePath are shared state set
 * by execute and read when the result arrives, so a second call before a result replaces both.
 * Photos are sent through the five-argument sendSuccessResult; picked images go straight to the
 * one-argument form.
 */
package net.quaritor.snap.module.cordova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.CameraActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

/**
 * The camera plugin that the web app's navigator.camera.getPicture calls ("takePicture"): a photo
 * taken with the app's CameraActivity into a new file, or a picture picked from the gallery. The
 * result goes back through sendSuccessResult, which ExtendedCameraPlugin overrides to add the
 * thumbnail and EXIF data.
 */
public class CameraPlugin extends CordovaPlugin {

    static final String ACTION_TAKE_PICTURE = "takePicture";
    /** Picture source types of the JavaScript API. */
    static final int PHOTOLIBRARY = 0;
    /**
     * Also the source type used when the arguments have no third entry.
     */
    static final int CAMERA = 1;
    static final int SAVEDPHOTOALBUM = 2;
    /**
     * CameraActivity receives the destination path under this key.
     */
    static final String EXTRA_DESTINATION_FILE_PATH = "INTENT_EXTRA_DESTINATION_FILE_PATH";
    /**
     * Each request code lets onActivityResult know which started activity is answering.
     */
    private static final int REQUEST_CAMERA = 34;
    private static final int REQUEST_GALLERY = 35;
    /**
     * Resolved under the activity's internal files directory.
     */
    private static final String IMAGES_DIRECTORY = "Snap/Images";

    @Inject
    UiHelper uiHelper;

    CallbackContext callbackContext;
    private String imageFilePath;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Fills the @Inject fields from the app's injector, after the Cordova base has been set
        // up.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    /**
     * args: [quality, destinationType, sourceType, ...] as the camera JavaScript sends them; only
     * the source type is read.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!ACTION_TAKE_PICTURE.equals(action)) {
            return false;
        }
        this.callbackContext = callbackContext;
        // Only CAMERA (1) starts the camera. Any other value, such as 0, 2 or 7, opens the gallery
        // chooser.
        int sourceType = args.optInt(2, CAMERA);
        if (sourceType == CAMERA) {
            takePicture();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            cordova.startActivityForResult(this, Intent.createChooser(intent, null), REQUEST_GALLERY);
        }
        return true;
    }

    private void takePicture() {
        File directory = new File(cordova.getActivity().getFilesDir(), IMAGES_DIRECTORY);
        // The folder is created only when it is missing. If creation fails, an error is reported
        // and the camera is never started.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            callbackContext.error("Unable to create the image folder");
            return;
        }
        // Only a path is built here; the file itself does not exist yet. The timestamp keeps each
        // name unique.
        imageFilePath = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(cordova.getActivity(), CameraActivity.class);
        intent.putExtra(EXTRA_DESTINATION_FILE_PATH, imageFilePath);
        cordova.startActivityForResult(this, intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK counts as a cancel. The message depends on which request
        // is answering.
        if (resultCode != Activity.RESULT_OK) {
            callbackContext.error(requestCode == REQUEST_CAMERA ? "Camera cancelled." : "No Image Selected");
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            ExifHelper exifHelper = new ExifHelper();
            // A failed EXIF read is only logged. The photo is still sent, with null date, latitude
            // and longitude.
            try {
                exifHelper.createInFile(imageFilePath);
                exifHelper.readExifData();
            } catch (IOException e) {
                Logger.logException("[CameraPlugin][onActivityResult] reading EXIF data failed", e);
            }
            sendSuccessResult(exifHelper.getDatetime(), Uri.fromFile(new File(imageFilePath)).toString(),
                    exifHelper.getLatitude(), exifHelper.getLongitude(), TimeZone.getDefault().getID());
        } else if (requestCode == REQUEST_GALLERY) {
            Uri uri = intent != null ? intent.getData() : null;
            if (uri == null) {
                callbackContext.error("No Image Selected");
            } else {
                // The chooser's URI is passed back as it is.
                sendSuccessResult(uri.toString());
            }
        }
    }

    /** A photo just taken, with its EXIF date and position. */
    void sendSuccessResult(String dateString, String imageUri, String latString, String longString, String timeZone) {
        // The base plugin sends only the URI and drops the EXIF values.
        sendSuccessResult(imageUri);
    }

    public void sendSuccessResult(String uri) {
        callbackContext.success(uri);
    }
}
