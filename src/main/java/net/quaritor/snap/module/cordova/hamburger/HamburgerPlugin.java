/*
 * Drives a native side drawer menu from the web layer of a Cordova app hosted in AppActivity.
 * pluginInitialize must run first: it injects dependencies, captures the activity, drawer and
 * navigation view, and locks the drawer against swipes. execute then runs every action on the UI
 * thread, covering open/close, toggling the toolbar's hamburger and back buttons, building the
 * menu, and subscribing to events. createHamburger parses a JSON menu, keeps only items the user's
 * roles allow, and installs a list adapter and a drawer listener. Subscriptions store long-lived
 * callback contexts that the drawer listener and onHamburgerClick later send repeated OK results
 * to.
 */
package net.quaritor.snap.module.cordova.hamburger;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.inject.Inject;

import room.entities.BusinessAppRolePermissionInfo;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper;
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.cordova.hamburger.models.Hamburger;
import net.quaritor.snap.module.cordova.hamburger.models.HamburgerMenuRole;
import net.quaritor.snap.module.cordova.hamburger.models.MenuItem;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HamburgerPlugin extends CordovaPlugin implements HamburgerClickCallback {

    private static final String ACTION_SHOW_HAMBURGER = "showHamburger";
    private static final String ACTION_HIDE_HAMBURGER = "hideHamburger";
    private static final String ACTION_CREATE_HAMBURGER = "createHamburger";
    private static final String ACTION_OPEN_HAMBURGER = "openHamburger";
    private static final String ACTION_CLOSE_HAMBURGER = "closeHamburger";
    private static final String ACTION_ON_HAMBURGER_OPEN = "onHamburgerOpen";
    private static final String ACTION_ON_HAMBURGER_CLOSE = "onHamburgerClose";
    private static final String ACTION_ON_HAMBURGER_CLICK = "onHamburgerClick";

    private AppActivity context;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private LinearLayout back_container;
    private LinearLayout hamburger_container;
    private int appId;
    private String deviceId;
    private String environmentId;

    @Inject
    private GsonHelper gsonHelper;

    @Inject
    private StorageHelper storageHelper;

    @Inject
    private BusinessAppRolePermissionsInfoEntityDaoHelper businessAppRolePermissionsInfoEntityDaoHelper;

    @Inject
    private BusinessAppEnvironmentRolesEntityDaoHelper businessAppEnvironmentRolesEntityDaoHelper;

    private boolean hamburgerButtonEventAttached;
    /**
     * Upper bound passed with hamburgerWidthPercentage to HamburgerHelper.setHamburgerWidth each
     * time a menu is created.
     */
    private final float hamburgerMaxWidth = 248;
    private final double hamburgerWidthPercentage = 0.78;
    private LinearLayout hamburgerButton;
    /**
     * Each of these three holds the latest subscriber for its event; a new subscription replaces
     * the previous one, and null means no event is sent.
     */
    private CallbackContext hamburgerOpenCallback;
    private CallbackContext hamburgerCloseCallback;
    private CallbackContext hamburgerClickCallback;
    /**
     * Kept so a later createHamburger can remove it before adding its replacement.
     */
    private DrawerLayout.DrawerListener drawerListener;


    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Outside an AppActivity nothing runs, yet true is still returned, so the caller's
        // callback never gets a result.
        if (cordova.getActivity() instanceof AppActivity) {
            // All drawer and view work is marshalled onto the UI thread, so execute returns before
            // any action has completed.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (action.equalsIgnoreCase(ACTION_OPEN_HAMBURGER)) {
                        // Opening an already open drawer is skipped, but success is reported
                        // either way, as it is for close below.
                        if (mDrawerLayout != null && navigationView != null && !mDrawerLayout.isDrawerOpen(navigationView)) {
                            mDrawerLayout.openDrawer(navigationView, true);
                        }
                        callbackContext.success();
                    } else if (action.equalsIgnoreCase(ACTION_CLOSE_HAMBURGER)) {
                        if (mDrawerLayout != null && navigationView != null && mDrawerLayout.isDrawerOpen(navigationView)) {
                            mDrawerLayout.closeDrawers();
                        }
                        callbackContext.success();
                    } else if (action.equalsIgnoreCase(ACTION_CREATE_HAMBURGER)) {
                        createHamburger(args, callbackContext);
                    } else if (action.equalsIgnoreCase(ACTION_SHOW_HAMBURGER)) {
                        // Show and hide look the views up again on each call and treat them as
                        // mutually exclusive: the hamburger button and the back button are never
                        // both visible after either action.
                        hamburger_container = context.findViewById(R.id.hamburger_button_container);
                        back_container = context.findViewById(R.id.back_button_container);

                        if (hamburger_container != null) {
                            hamburger_container.setVisibility(View.VISIBLE);
                        }
                        if (back_container != null) {
                            back_container.setVisibility(View.GONE);
                        }

                    } else if (action.equalsIgnoreCase(ACTION_HIDE_HAMBURGER)) {
                        hamburger_container = context.findViewById(R.id.hamburger_button_container);
                        back_container = context.findViewById(R.id.back_button_container);

                        if (hamburger_container != null) {
                            hamburger_container.setVisibility(View.GONE);
                        }
                        if (back_container != null) {
                            back_container.setVisibility(View.VISIBLE);
                        }

                    } else if (action.equalsIgnoreCase(ACTION_ON_HAMBURGER_OPEN)) {
                        hamburgerOpenCallback = callbackContext;
                        // NO_RESULT with keepCallback registers the JavaScript callback without
                        // firing it, so later OK results from the drawer listener can reach the
                        // same callback.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                        pluginResult.setKeepCallback(true);
                        hamburgerOpenCallback.sendPluginResult(pluginResult);
                    } else if (action.equalsIgnoreCase(ACTION_ON_HAMBURGER_CLOSE)) {
                        hamburgerCloseCallback = callbackContext;
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                        pluginResult.setKeepCallback(true);
                        hamburgerCloseCallback.sendPluginResult(pluginResult);
                    } else if (action.equalsIgnoreCase(ACTION_ON_HAMBURGER_CLICK)) {
                        hamburgerClickCallback = callbackContext;
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                        pluginResult.setKeepCallback(true);
                        hamburgerClickCallback.sendPluginResult(pluginResult);
                    }
                }
            });
        }

        return true;
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Injection must happen before createHamburger uses gsonHelper, storageHelper or the DAO
        // helpers.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        if (cordova.getActivity() instanceof AppActivity) {
            context = ((AppActivity) cordova.getActivity());
            appId = ((AppActivity) cordova.getActivity()).getAppId();
            deviceId = ((AppActivity) cordova.getActivity()).getTenantDeviceId();
            environmentId = ((AppActivity) cordova.getActivity()).getEnvironmentId();
            mDrawerLayout = context.findViewById(R.id.drawer_layout);
            // Locked closed stops the user from swiping the drawer open; openDrawer calls from the
            // button and from execute still open it.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            navigationView = context.findViewById(R.id.hamburger_menu);
            //adding the event listeners of hamburger button after all other default setup
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addHamburgerButtonListener();
                }
            });
        }
    }

    /**
     * Called both at initialization and from every createHamburger, so it can attach once the
     * button view exists.
     */
    private void addHamburgerButtonListener() {
        hamburgerButton = context
                .findViewById(R.id.hamburger_button_container);

        // The flag makes the click listener attach at most once, however often this method runs.
        if (hamburgerButton != null && !hamburgerButtonEventAttached) {
            hamburgerButtonEventAttached = true;
            hamburgerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.openDrawer(navigationView, true);
                }
            });
        }
    }

    /**
     * Builds the menu from the JSON in args[0]; any exception is logged and the rest of the build
     * is skipped.
     */
    private void createHamburger(final JSONArray args, final CallbackContext callbackContext) {

        try {
            addHamburgerButtonListener();
            // optString yields an empty string when args[0] is missing; a null parse result then
            // ends the method with no reply to the caller.
            String hamburgerJson = args.optString(0);
            final Hamburger hamburger = gsonHelper
                    .fromJson(hamburgerJson, Hamburger.class);

            if (hamburger == null) {
                return;
            }

            // A style is optional; without one the background color is left unchanged.
            if (hamburger.getWidgetConfiguration().getMenuDetails().getStyle() != null) {
                HamburgerHelper.setBackgroundColor(navigationView, hamburger
                        .getWidgetConfiguration().getMenuDetails().getStyle().getBackgroundColor());
            }
            HamburgerHelper.setHamburgerWidth(navigationView, context, hamburgerWidthPercentage, hamburgerMaxWidth);

            String appPackagePath = HamburgerHelper.getAppPackagePath(storageHelper, appId, deviceId, environmentId);
            // Loads permission records for this device and app, restricted to the roles of the
            // current environment; the filter below only looks at their role ids.
            List<BusinessAppRolePermissionInfo> businessAppRolePermissionInfoList = businessAppRolePermissionsInfoEntityDaoHelper.getPermissionInfoEntities(
                    deviceId, appId, businessAppEnvironmentRolesEntityDaoHelper.getEnvironmentRoles(deviceId, Integer.toString(appId), environmentId)
            );

            List<MenuItem> menuItems = hamburger.getWidgetConfiguration().getMenuDetails().getMenuItems();
            List<MenuItem> menuItemsCopy = new ArrayList<>();

            //visibleRoles holds the user roles allowed to see the menu item
            HamburgerMenuRole visibleRoles;

            //keep only the menu items the user's roles allow
            for (MenuItem menuItem : menuItems) {
                // Reset for each item so rules from a previous item never carry over.
                visibleRoles = null;
                if (menuItem.getVisibilityRules() != null)
                    visibleRoles = menuItem.getVisibilityRules().getUser();
                String visibility = menuItem.getVisibility();
                if (visibility.equalsIgnoreCase("VISIBLE")) {
                    menuItemsCopy.add(menuItem);
                } else if (visibility.equalsIgnoreCase("DYNAMIC") && visibleRoles != null
                        && visibleRoles.getRoleIds().isEmpty() && !businessAppRolePermissionInfoList.isEmpty()) {
                    menuItemsCopy.add(menuItem);
                } else if (visibility.equalsIgnoreCase("DYNAMIC") && visibleRoles != null
                        && !visibleRoles.getRoleIds().isEmpty()) {
                    boolean isRoleValid = false;
                    List<Integer> tempVisibleRoles = visibleRoles.getRoleIds();
                    // Stops at the first matching role; one match is enough to keep the item.
                    for (BusinessAppRolePermissionInfo rolePermissionInfo : businessAppRolePermissionInfoList) {
                        if (tempVisibleRoles.contains(rolePermissionInfo.getRoleId())) {
                            isRoleValid = true;
                            break;
                        }
                    }
                    if (isRoleValid) {
                        menuItemsCopy.add(menuItem);
                    }
                }
            }

            // The filtered list replaces the parsed items, so the adapter only sees allowed
            // entries.
            hamburger.getWidgetConfiguration().getMenuDetails().setMenuItems(menuItemsCopy);

            // Passing this makes the adapter report item taps through onHamburgerClick.
            HamburgerAdaptor adapter = new HamburgerAdaptor(context, hamburger, appPackagePath, this);
            ListView listView = context.findViewById(R.id.hamburger_menu_item_list);
            listView.setAdapter(adapter);

            // Without removing the old listener, each rebuild would add another one and open or
            // close events would be sent several times, partly with stale menu ids.
            if (drawerListener != null) {
                mDrawerLayout.removeDrawerListener(drawerListener);
            }
            drawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    if (hamburgerCloseCallback != null && hamburger != null) {
                        // Sends the menu's getWidgetDataGenyId value captured from this build;
                        // keepCallback lets the same subscriber receive every later close.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, hamburger.getWidgetDataGenyId());
                        pluginResult.setKeepCallback(true);
                        hamburgerCloseCallback.sendPluginResult(pluginResult);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (hamburgerOpenCallback != null && hamburger != null) {
                        // Mirrors the close handler: each open sends the same id to the open
                        // subscriber and keeps it registered.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, hamburger.getWidgetDataGenyId());
                        pluginResult.setKeepCallback(true);
                        hamburgerOpenCallback.sendPluginResult(pluginResult);
                    }
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            mDrawerLayout.addDrawerListener(drawerListener);
        } catch (Exception e) {
            Logger.error("[HamburgerPlugin][createHamburger] error " + e);
        }
    }

    @Override
    public void onHamburgerClick(String id) {
        if (hamburgerClickCallback != null) {
            if (id != null && !id.isEmpty()) {
                mDrawerLayout.closeDrawers();
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, id);
                // Keeping the callback lets a single subscription receive every later tap.
                pluginResult.setKeepCallback(true);
                hamburgerClickCallback.sendPluginResult(pluginResult);
            }
        }
    }
}
