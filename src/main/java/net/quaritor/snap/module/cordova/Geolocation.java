/*
 * Exposes three JavaScript actions for location: checking or requesting location permissions,
 * reverse-geocoding a latitude and longitude into address fields, and opening the system location
 * settings screen. execute stores the caller's callback in a field and dispatches on the action
 * name. When permissions are missing, the reply is not sent from execute; the permission prompt's
 * answer arrives later in onRequestPermissionResult, which replies through that stored callback.
 * In both permission paths, a granted result is only reported as OK when the device location mode
 * is not off.
 */
package net.quaritor.snap.module.cordova;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin for location permissions, location settings and address lookup
 */
@SuppressWarnings({"nls"})
public class Geolocation extends CordovaPlugin {

    private static final String TAG = "GeolocationPlugin";
    private static final String ACTION_GET_ADDRESS_DETAILS = "getAddressDetails";
    private static final String LOCATION_CITY_KEY = "cityName";
    private static final String LOCATION_STATE_KEY = "stateName";
    private static final String LOCATION_COUNTRY_NAME_KEY = "countryName";
    private static final String LOCATION_COUNTRY_CODE_KEY = "countryCode";
    private static final String LOCATION_PINCODE_KEY = "pincode";
    private static final String LOCATION_ADDRESS_KEY = "address";
    private static final String LOCATION_AREA_KEY = "areaName";
    private static final String LOCATION_IS_VALID_KEY = "isValid";
    private static final String ACTION_GET_PERMISSION = "getPermission";
    private static final String ACTION_TURN_ON_LOCATION_SERVICES = "turnOnLocationServices";
    // Holds the callback of the most recent execute call. onRequestPermissionResult replies
    // through it, so a newer execute that arrives before a permission answer replaces the callback
    // that receives that answer.
    CallbackContext callbackContext;

    // Both coarse and fine location are requested in one prompt, and hasPermisssion requires every
    // entry to be granted.
    String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Using geodecoder to get address details
     *
     * @param latti location latitude
     * @param longi location longitude
     * @return address details from latitude and longitude
     */
    private JSONObject getAddressDetails(double latti, double longi) {
        String area = "";
        JSONObject addressDetails = new JSONObject();
        try {
            // Every key is written first with an empty string and isValid false, so the caller
            // always gets the same key set, even when no address is found or the geocoder throws.
            addressDetails.put(LOCATION_ADDRESS_KEY, "");
            addressDetails.put(LOCATION_AREA_KEY, "");
            addressDetails.put(LOCATION_CITY_KEY, "");
            addressDetails.put(LOCATION_STATE_KEY, "");
            addressDetails.put(LOCATION_COUNTRY_NAME_KEY, "");
            addressDetails.put(LOCATION_COUNTRY_CODE_KEY, "");
            addressDetails.put(LOCATION_PINCODE_KEY, "");
            addressDetails.put(LOCATION_IS_VALID_KEY, false);
            Geocoder geocoder = new Geocoder(cordova.getActivity(), Locale.getDefault());
            // Asks for at most one match, and only element 0 is read below.
            List addresses = geocoder.getFromLocation(latti, longi, 1);
            if (addresses.size() > 0) {
                String address = "";
                for (int i = 0; i <= ((Address) addresses.get(0)).getMaxAddressLineIndex(); i++) {
                    address = address + ((Address) addresses.get(0)).getAddressLine(i) + " ";
                }
                addressDetails.put(LOCATION_ADDRESS_KEY, address);
                // The area joins thoroughfare and sub-locality with ", " only when both exist. For
                // example, "Main Street" and "Old Town" give "Main Street, Old Town", while a lone
                // sub-locality gives "Old Town".
                if (((Address) addresses.get(0)).getThoroughfare() != null) {
                    area = area + ((Address) addresses.get(0)).getThoroughfare();
                }
                if (((Address) addresses.get(0)).getSubLocality() != null) {
                    if (!area.isEmpty()) {
                        area = area + ", ";
                    }
                    area += ((Address) addresses.get(0)).getSubLocality();
                }
                addressDetails.put(LOCATION_AREA_KEY, area);
                if (((Address) addresses.get(0)).getLocality() != null) {
                    addressDetails.put(LOCATION_CITY_KEY, ((Address) addresses.get(0)).getLocality());
                }
                if (((Address) addresses.get(0)).getAdminArea() != null) {
                    addressDetails.put(LOCATION_STATE_KEY, ((Address) addresses.get(0)).getAdminArea());
                }
                if (((Address) addresses.get(0)).getCountryName() != null) {
                    addressDetails.put(LOCATION_COUNTRY_NAME_KEY, ((Address) addresses.get(0)).getCountryName());
                }
                if (((Address) addresses.get(0)).getCountryCode() != null) {
                    addressDetails.put(LOCATION_COUNTRY_CODE_KEY, ((Address) addresses.get(0)).getCountryCode());
                }
                if (((Address) addresses.get(0)).getPostalCode() != null) {
                    addressDetails.put(LOCATION_PINCODE_KEY, ((Address) addresses.get(0)).getPostalCode());
                }
                // isValid becomes true only after a match was read, and it is set last. An
                // exception part-way through therefore leaves it false.
                addressDetails.put(LOCATION_IS_VALID_KEY, true);
            }

        } catch (Exception e) {
            // Geocoder I/O and JSON failures are printed and swallowed, and the partly filled
            // object is still returned.
            e.printStackTrace();
        }
        return addressDetails;
    }

    /**
     * Check if device location is enabled
     *
     * @param context application context
     * @return device location is enabled or not
     */
    private boolean isLocationEnabled(Context context) {
        // Starts as off, so a failed read of the setting reports location as disabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * This method will execute android native methods
     *
     * @param action          action to be executed
     * @param args            action specific parameters array
     * @param callbackContext callback context
     * @return whether the action was handled
     * @throws JSONException if the arguments cannot be read
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LOG.d(TAG, "We are entering execute");
        this.callbackContext = callbackContext;
        switch (action) {
            case ACTION_GET_PERMISSION: {
                // With both permissions held, the reply is sent at once. Otherwise the request is
                // asynchronous, execute still returns true, and onRequestPermissionResult sends
                // the reply.
                if (hasPermisssion()) {
                    if (isLocationEnabled(cordova.getActivity().getApplicationContext())) {
                        PluginResult pr = new PluginResult(PluginResult.Status.OK);
                        this.callbackContext.sendPluginResult(pr);
                    } else {
                        // Error payload 4 is the same value that onRequestPermissionResult sends
                        // when location mode is off.
                        PluginResult pr = new PluginResult(PluginResult.Status.ERROR, 4);
                        this.callbackContext.sendPluginResult(pr);
                    }
                } else
                    PermissionHelper.requestPermissions(this, 0, permissions);

                return true;
            }
            case ACTION_GET_ADDRESS_DETAILS: {
                // Argument 0 is the latitude and argument 1 the longitude; a missing or
                // non-numeric value makes getDouble throw JSONException out of execute. The
                // geocoder lookup runs synchronously inside execute.
                PluginResult pr = new PluginResult(PluginResult.Status.OK, getAddressDetails(args.getDouble(0), args.getDouble(1)));
                this.callbackContext.sendPluginResult(pr);
                return true;
            }
            case ACTION_TURN_ON_LOCATION_SERVICES: {
                // OK is sent without waiting for the settings activity to return, so success only
                // means the screen was launched, not that location was turned on.
                cordova.startActivityForResult(this, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                PluginResult pr = new PluginResult(PluginResult.Status.OK);
                this.callbackContext.sendPluginResult(pr);
                return true;
            }
            default: {
                // Returning false tells Cordova the action name is not handled by this plugin.
                return false;
            }
        }
    }

    /**
     * Checks if the app has the permission
     *
     * @return app has permission or not
     */
    @Override
    public boolean hasPermisssion() {
        // Returns false at the first permission not granted.
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callback of permission request
     * Reports the permission and location state to the pending callback
     *
     * @param requestCode  The request code passed when calling requestPermissions
     * @param permissions  The specified permissions (not used)
     * @param grantResults The result of the permission request
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Without a stored callback there is nobody to reply to, so the result is dropped.
        if (callbackContext != null) {
            // A single denied entry fails the whole request with error payload 1. For example,
            // coarse granted and fine denied still gives 1. An empty grantResults array skips the
            // loop and falls through to the location check.
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    LOG.d(TAG, "Permission Denied!");
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, 1);
                    callbackContext.sendPluginResult(result);
                    return;
                }
            }
            // Granted permissions alone do not yield OK; the device location mode decides,
            // matching the check in execute.
            if (isLocationEnabled(cordova.getActivity().getApplicationContext())) {
                PluginResult pr = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(pr);
            } else {
                //Location operation not enabled on device
                PluginResult pr = new PluginResult(PluginResult.Status.ERROR, 4);
                callbackContext.sendPluginResult(pr);
            }
        }
    }

    /**
     * Request the location permissions
     *
     * @param requestCode request code passed to the permission request
     */
    @Override
    public void requestPermissions(int requestCode) {
        // Uses the same permissions array as execute and hasPermisssion.
        PermissionHelper.requestPermissions(this, requestCode, permissions);
    }
}
