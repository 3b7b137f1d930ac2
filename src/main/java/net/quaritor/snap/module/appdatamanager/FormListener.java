package net.quaritor.snap.module.appdatamanager;

import org.apache.cordova.CallbackContext;

/** Takes a form submitted by the web app and stores it as a new or a changed record. */
public interface FormListener {
    String submitFormData(String formData, DataUpdateListener dataUpdateListener, CallbackContext callbackContext,
                          String deviceId, int appId, String environmentId, boolean isAppLocked);

    int getSubmitStatus(String deviceId, int appId, String environmentId);
}
