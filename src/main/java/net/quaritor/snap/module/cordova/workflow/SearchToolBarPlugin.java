/*
 * Connects a search toolbar in the hosting AppActivity with JavaScript. JavaScript calls execute
 * with an action name. onSearchEvent stores a callback that stays open and passes this plugin to
 * the activity as its SearchEventCallback. The other actions show or hide the search icon or
 * toolbar, or cancel a search, on the UI thread and then report success. Code holding the listener
 * can call onSearch, which uses Gson to serialise the search state and text and pushes them
 * through the stored callback. Members are injected in pluginInitialize, so gsonHelper is set only
 * after Cordova has initialised the plugin.
 */
package net.quaritor.snap.module.cordova.workflow;

import com.google.inject.Inject;

import search.SearchEventPayload;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.utils.GsonHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchToolBarPlugin extends CordovaPlugin implements SearchEventCallback {
    private static final String ACTION_ON_SEARCH_EVENT = "onSearchEvent";
    private static final String ACTION_HIDE_SEARCH_ICON = "hideSearchIcon";
    private static final String ACTION_SHOW_SEARCH_ICON = "showSearchIcon";
    private static final String ACTION_SHOW_SEARCH_TOOL_BAR = "showSearchToolBar";
    private static final String ACTION_CANCEL_SEARCH_FROM_JS = "cancelSearchFromJS";

    @Inject
    private GsonHelper gsonHelper;
    
    /**
     * Set by onSearchEvent and read by onSearch; only the latest registration is kept.
     */
    private CallbackContext searchEventContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Every branch casts to AppActivity, so all actions are skipped when the host is some
        // other activity.
        if (cordova.getActivity() instanceof AppActivity) {
            if (ACTION_ON_SEARCH_EVENT.equals(action)) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                // Keeping the callback lets later onSearch events reach the same JavaScript
                // callback; this empty OK only acknowledges the registration.
                pluginResult.setKeepCallback(true);
                this.searchEventContext = callbackContext;
                callbackContext.sendPluginResult(pluginResult);

                ((AppActivity) cordova.getActivity()).onSearch(this);
            } else if (ACTION_HIDE_SEARCH_ICON.equalsIgnoreCase(action)) {
                // View changes must run on the main thread, so success is sent only after the
                // posted work has run. This action name is matched ignoring case, unlike the
                // others, so hideSearchIcon in any letter case reaches here.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppActivity) cordova.getActivity()).hideSearchToolBar(false);
                        callbackContext.success();
                    }
                });
            } else if (ACTION_SHOW_SEARCH_ICON.equals(action)) {
                JSONObject json = args.optJSONObject(0);
                // Expects the first argument to be an object such as {activeTabIndex: 2}; getInt
                // throws JSONException when the key is missing or not numeric, and that exception
                // leaves execute.
                final int activeTabIndex = json.getInt("activeTabIndex");

                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppActivity) cordova.getActivity()).showSearchIcon(activeTabIndex);
                        callbackContext.success();
                    }
                });
            } else if (ACTION_SHOW_SEARCH_TOOL_BAR.equals(action)) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppActivity) cordova.getActivity()).showSearchToolBar(true);
                        callbackContext.success();
                    }
                });
            } else if (ACTION_CANCEL_SEARCH_FROM_JS.equals(action)) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppActivity) cordova.getActivity()).cancelSearchFromJS();
                        callbackContext.success();
                    }
                });
            }
        }
        // Reports every call as handled, including unknown action names and non-AppActivity hosts,
        // so Cordova never returns an invalid-action error from this plugin.
        return true;
    }

    @Override
    public void onSearch(boolean isSearchEnabled, String searchText) {
        // Events that arrive before onSearchEvent has registered a callback are dropped.
        if (searchEventContext != null) {
            SearchEventPayload payload = new SearchEventPayload();
            payload.setSearchEnabled(isSearchEnabled);
            payload.setSearchText(searchText);
            // Sent as a Gson-built JSON string and kept open, so the same callback can receive any
            // number of later events.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, gsonHelper.toJson(payload));
            pluginResult.setKeepCallback(true);
            searchEventContext.sendPluginResult(pluginResult);
        }
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Fills the @Inject fields, including gsonHelper used by onSearch, from the app-wide
        // injector.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }
}
