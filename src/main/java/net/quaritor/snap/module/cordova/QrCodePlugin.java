/*
 * Decodes a base64 image sent from the web layer and saves it as a PNG in the app's cache
 * directory, replying with the saved path. That directory depends on the app id, tenant device id
 * and environment id, which execute reads from the host activity on each call before asking the
 * injected StorageHelper for it.
 */
package net.quaritor.snap.module.cordova;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.StorageHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class QrCodePlugin extends CordovaPlugin {

    private static final String ACTION_SAVE_TO_CACHE = "saveQRCodeInCache";
    /**
     * -1 until the first execute call reads the real id.
     */
    private int appId = -1;
    private String deviceId;
    private String environmentId;

    @Inject
    StorageHelper storageHelper;

    /**
     * The returned path is joined to the file name with no separator added between them.
     */
    private String getTempDirectoryPath() {
        return storageHelper.getAppCacheDirectory(deviceId, appId, environmentId);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Requires the host activity to be a CordovaBaseActivity; the ids are refreshed on every
        // call.
        appId = ((CordovaBaseActivity) cordova.getActivity()).getAppId();
        deviceId = ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();
        environmentId = ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId();

        if (action.equalsIgnoreCase(ACTION_SAVE_TO_CACHE)) {
            byte[] decodedString = Base64.decode(args.getString(0), Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode, which then fails inside the
            // try below and is reported as error -1.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            String fileName = getTempDirectoryPath() + SnapUtils.getTimestampString() + ".png";

            File file = new File(fileName);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                decodedByte.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                callbackContext.success(fileName);
            } catch (Exception e) {
                Logger.logError("QRCode Plugin [saveQRCodeInCache] IOException" + e);
                callbackContext.error(-1);
            }
        }

        // Returns true for every action, including ones other than saveQRCodeInCache.
        return true;
    }

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Fills storageHelper, which execute needs for the cache path.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

}
