package net.quaritor.snap.module.appdatamanager;

import org.apache.cordova.CallbackContext;

/** Told, with the web app's callback, how a record update that finishes later has ended. */
public interface DataUpdateListener {
    void updateDataSuccess(String msg, CallbackContext callbackContext);

    void updateDataError(String msg, int submitStatus, boolean refreshRecord, CallbackContext callbackContext);
}
