/*
 * Exposes one Cordova action that opens a URL from JavaScript. execute reads the URL and a flag
 * from the argument array and passes them to openUrl. When the flag is set and the named package
 * is installed, openUrl launches that app; otherwise it sends a view intent to the activity
 * Android resolves for the URL. Success goes back to the caller as soon as openUrl returns,
 * whether or not an activity was started.
 */
package net.quaritor.snap.module.cordova;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class BrowserPlugin extends CordovaPlugin {

    /**
     * Cordova Actions.
     */
    private static final String ACTION_OPENURL = "openUrl";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals(ACTION_OPENURL)) {
            // Both arguments are required: a missing index or a non-boolean second value makes
            // getString or getBoolean throw JSONException out of execute before anything opens.
            String url = args.getString(0);
            Boolean isSurfEnabled = args.getBoolean(1);
            this.openUrl(url, isSurfEnabled);
            callbackContext.success();
            return true;
        } else {
            // Returning false tells Cordova that this plugin did not handle the action.
            return false;
        }

    }

    public void openUrl(String url, Boolean isSurfEnabled) {

        AppCompatActivity activity = cordova.getActivity();

        try {

            String surfPackageName = "net.quaritor.surf";
            PackageManager packageManager = activity.getPackageManager();

            if (isSurfEnabled) {

                try {

                    // Serves only as an installed check: it throws NameNotFoundException when the
                    // package is absent, which sends control to the fallback below.
                    packageManager.getPackageInfo(surfPackageName, PackageManager.GET_ACTIVITIES);

                    Intent intentForSurf = packageManager.getLaunchIntentForPackage(surfPackageName);
                    // The URL travels as the launch intent's data, and the launched app decides
                    // what to do with it.
                    intentForSurf.setData(Uri.parse(url));
                    activity.startActivity(intentForSurf);

                } catch (PackageManager.NameNotFoundException e) {

                    // Surf app not installed. Continue normal flow.
                    Intent defaultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Flag 0 applies no match filter. A null result means no activity handles the
                    // URL, and then nothing is started or logged.
                    ResolveInfo resolveInfo = packageManager.resolveActivity(defaultIntent, 0);
                    if (resolveInfo != null) {
                        String defaultBrowserPackage = resolveInfo.resolvePackageName;
                        defaultIntent.setPackage(defaultBrowserPackage);
                        activity.startActivity(defaultIntent);
                    }

                }
            } else {

                // Same resolution as the fallback above, used when the flag is false.
                Intent defaultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ResolveInfo resolveInfo = packageManager.resolveActivity(defaultIntent, 0);
                if (resolveInfo != null) {
                    String defaultBrowserPackage = resolveInfo.resolvePackageName;
                    defaultIntent.setPackage(defaultBrowserPackage);
                    activity.startActivity(defaultIntent);
                }

            }

        } catch (Exception e) {
            // Every failure is only logged; the JavaScript caller is not told of it.
            Logger.logException("[BrowserPlugin][openUrl] Exception occurred", e);
        }
    }
}
