/*
 * Cordova plugin that shows or hides one progress spinner dialog for the web layer. "show" takes
 * its message from the first argument and passes the callback on to the dialog, which reports
 * success once the dialog is on screen. "hide" dismisses the held dialog and reports success right
 * away. onDestroy dismisses the dialog and drops the reference.
 */
package net.quaritor.snap.module.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityIndicator extends CordovaPlugin {

  private static final String SHOW = "show";
  private static final String HIDE = "hide";

  private AndroidProgressDialog activityIndicator;

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    boolean status = false;

    if (SHOW.equals(action)) {
      show(args.getString(0), callbackContext);
      status = true;
    } else if (HIDE.equals(action)) {
      hide();
      callbackContext.success();
      status = true;
    }

    // An unrecognised action returns false and leaves the callback untouched, so Cordova answers
    // the caller with an invalid-action error.
    return status;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    hide();
    activityIndicator = null;
  }


  public void hide() {
    if (null != activityIndicator) {
      activityIndicator.dismiss();
    }
  }

  public void show(final String text, final CallbackContext callbackContext) {

    cordova.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A held dialog that is still showing is dismissed before a new one is shown. With no
        // dialog held yet, the shared instance is cleared first, so getInstance builds the dialog
        // against the current activity.
        if (null != activityIndicator) {
          if (activityIndicator.isShowing()) {
            activityIndicator.dismiss();
          }
        } else {
          AndroidProgressDialog.resetInstance();
        }
        activityIndicator = AndroidProgressDialog.getInstance(cordova.getActivity())
                .show(cordova.getActivity(), text, true, false, null, callbackContext);

      }
    });
  }

}
