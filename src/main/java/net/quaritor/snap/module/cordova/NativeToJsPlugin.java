package net.quaritor.snap.module.cordova;

import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeToJsPlugin extends CordovaPlugin {

	/**
	 * Executes JavaScript and native code from Cordova.
	 * @param action - JS method to be called
	 * @param args - arguments from CordovaActivity
	 * @param callbackContext - context to return values to JavaScript
	 * @return true or false
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Returns false for every action, so Cordova reports an invalid action to JS.
		Logger.logInfo("[NativeToJsPlugin][execute] from Native");
		return false;
	}
	
	/**
	 * Calls runPlugin on the nativetojsplugin global, which the loaded page must define.
	 */
	public void executeJs() {
		webView.loadUrl("javascript:nativetojsplugin.runPlugin();");
	}
}
