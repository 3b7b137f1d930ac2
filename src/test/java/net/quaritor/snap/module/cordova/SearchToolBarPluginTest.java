/*
 * Follows one search through the search toolbar plugin. The page registers for search events on a
 * callback that is kept open. Toolbar actions show and hide the icon and the bar, and each search
 * or cancel arrives as a further JSON result on that same callback, read with host.last.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchToolBarPluginTest {

    @Test
    public void aSearchTypedInTheToolbarReachesTheAppUntilItIsCancelled() throws Exception {
        WebAppHost host = WebAppHost.open();
        // events is the callback id that the later search events are sent to; getKeepCallback
        // being true means it stays open after each result.
        String events = host.exec("SearchToolBarPlugin", "onSearchEvent", "[]");
        assertTrue(host.last(events).getKeepCallback());
        View searchIcon = host.activity.findViewById(R.id.search_button_container);
        View searchBar = host.activity.findViewById(R.id.app_activity_search_header_view);

        assertEquals(PluginResult.Status.OK.ordinal(), host.call("SearchToolBarPlugin", "showSearchIcon", "[{\"activeTabIndex\": 2}]").getStatus());
        assertEquals(View.VISIBLE, searchIcon.getVisibility());
        host.call("SearchToolBarPlugin", "showSearchToolBar", "[]");
        assertEquals(View.VISIBLE, searchBar.getVisibility());

        EditText text = host.activity.findViewById(R.id.etSearchText);
        text.setText("pump 7");
        // The keyboard's search action sends the typed text as searchText, with isSearchEnabled
        // true.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JSONObject searched = new JSONObject(host.last(events).getStrMessage());
        assertTrue(searched.getBoolean("isSearchEnabled"));
        assertEquals("pump 7", searched.getString("searchText"));

        // Cancelling from the page sends isSearchEnabled false on the same callback, hides the bar
        // and brings the icon back.
        host.call("SearchToolBarPlugin", "cancelSearchFromJS", "[]");
        JSONObject cancelled = new JSONObject(host.last(events).getStrMessage());
        assertFalse(cancelled.getBoolean("isSearchEnabled"));
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, searchIcon.getVisibility());

        host.call("SearchToolBarPlugin", "hideSearchIcon", "[]");
        assertEquals(View.GONE, searchIcon.getVisibility());
    }
}
