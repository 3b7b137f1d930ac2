/*
 * Exercises the hamburger menu plugin from the page's side. Open, close and click listeners are
 * registered first. A menu JSON is then sent whose items are filtered by visibility. After that
 * the test shows the menu, opens the drawer, clicks an item and hides it again, checking the views
 * and the events each listener receives. The drawer animates, so the settle helper advances the
 * main looper and the drawer's scroll between steps.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HamburgerPluginTest {

    /**
     * Builds one menu item whose id is also its click value and title; a null roles value leaves
     * out the visibilityRules object altogether.
     */
    private static String item(String id, String visibility, String roles) {
        return "{\"id\":\"" + id + "\",\"onClick\":\"" + id + "\",\"visibility\":\"" + visibility + "\","
                + (roles == null ? "" : "\"visibilityRules\":{\"users\":{\"roles\":" + roles + "}},")
                + "\"title\":{\"text\":\"" + id + "\",\"style\":{\"fontColor\":\"#000000\",\"fontSize\":\"14\"}},"
                + "\"iconImage\":{\"url\":\"\"},\"style\":{\"backgroundColor\":\"#FFFFFF\"}}";
    }

    /** Lets the drawer's slide run to its end, as the frames of a screen would. */
    private static void settle(DrawerLayout drawer) {
        // Ten steps of 100 ms give one second of looper time; computeScroll after each step moves
        // the drawer's scroller on, since nothing draws frames here.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        WebAppHost.idle();
    }

    @Test
    public void theMenuKeepsTheItemsTheUserMaySeeAndReportsItsEvents() {
        WebAppHost host = WebAppHost.open();
        // The three listeners are registered before any menu exists, so they can hear the open,
        // close and click events later on.
        String opened = host.exec("HamburgerPlugin", "onHamburgerOpen", "[]");
        String closed = host.exec("HamburgerPlugin", "onHamburgerClose", "[]");
        String clicked = host.exec("HamburgerPlugin", "onHamburgerClick", "[]");
        WebAppHost.idle();
        // The click listener already has a result that keeps its callback, so later events can
        // arrive on the same id.
        assertTrue(host.last(clicked).getKeepCallback());

        // Three items are sent: one VISIBLE, one DYNAMIC limited to role 7, and one HIDDEN.
        String menu = "{\"widgetDataGenyId\":\"menu-1\",\"widgetConfiguration\":{\"menuDetails\":{\"style\":{\"backgroundColor\":\"#EEEEEE\"},\"menuItems\":["
                + item("home", "VISIBLE", null) + "," + item("approvals", "DYNAMIC", "[7]") + "," + item("hidden", "HIDDEN", null) + "]}}}";
        // The menu is passed as a quoted JSON string inside the argument array, not as a nested
        // object.
        host.call("HamburgerPlugin", "createHamburger", "[" + org.json.JSONObject.quote(menu) + "]");
        ListView items = host.activity.findViewById(R.id.hamburger_menu_item_list);
        // Only one row is left: the hidden item is dropped, and so is the role-limited one for
        // this user.
        assertEquals(1, items.getAdapter().getCount());

        host.call("HamburgerPlugin", "showHamburger", "[]");
        // Showing the hamburger button hides the back button.
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.hamburger_button_container).getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.back_button_container).getVisibility());

        DrawerLayout drawer = host.activity.findViewById(R.id.drawer_layout);
        // openHamburger answers OK at once; the drawer only counts as open after settle.
        assertEquals(PluginResult.Status.OK.ordinal(), host.call("HamburgerPlugin", "openHamburger", "[]").getStatus());
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(host.activity.findViewById(R.id.hamburger_menu)));
        // The open listener receives the menu's widgetDataGenyId.
        assertEquals("menu-1", host.last(opened).getStrMessage());

        // Clicking the row view taken from the adapter plays a tap on the first item, which is
        // home.
        items.getAdapter().getView(0, null, items).performClick();
        settle(drawer);
        // The click reports the item's onClick value, and the drawer closing reports the menu id
        // to the close listener.
        assertEquals("home", host.last(clicked).getStrMessage());
        assertEquals("menu-1", host.last(closed).getStrMessage());

        // Hiding reverses the button swap made by showHamburger.
        host.call("HamburgerPlugin", "hideHamburger", "[]");
        assertEquals(View.GONE, host.activity.findViewById(R.id.hamburger_button_container).getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.back_button_container).getVisibility());
    }
}
