/*
 * Feeds a navigation drawer list from a Hamburger configuration: an optional header row at
 * position 0, then one row per menu item. Each row is inflated fresh in getView, styled through
 * HamburgerHelper from the configuration's strings, and wired so that a tap passes the configured
 * onClick string to hamburgerClickCallback. Any exception while building a row is logged, and
 * whatever view exists at that moment is returned, which is null if inflation never happened.
 */
package net.quaritor.snap.module.cordova.hamburger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quaritor.snap.R;
import net.quaritor.snap.module.cordova.hamburger.models.Hamburger;
import net.quaritor.snap.module.cordova.hamburger.models.HamburgerConfiguration;
import net.quaritor.snap.module.cordova.hamburger.models.Header;
import net.quaritor.snap.module.cordova.hamburger.models.MenuDetails;
import net.quaritor.snap.module.cordova.hamburger.models.MenuItem;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView;
import net.quaritor.snap.utils.Logger;

public class HamburgerAdaptor extends BaseAdapter {

    /**
     * header may be null, in which case no header row is shown and positions map straight to menu
     * items.
     */
    private final Context context;
    private final Header header;
    private final MenuDetails menuDetails;
    private final String appPath;
    private final HamburgerClickCallback hamburgerClickCallback;

    /**
     * The configuration and its menu details must be non-null, since both are dereferenced here
     * and in getCount.
     */
    HamburgerAdaptor(final Context context, Hamburger hamburger, String appPath, HamburgerClickCallback hamburgerClickCallback) {
        this.context = context;
        HamburgerConfiguration hamburgerWidgetConfiguration = hamburger.getWidgetConfiguration();
        header = hamburgerWidgetConfiguration.getHeader();
        menuDetails = hamburgerWidgetConfiguration.getMenuDetails();
        this.appPath = appPath;
        this.hamburgerClickCallback = hamburgerClickCallback;
    }

    @Override
    public int getCount() {
        // A header adds one row: three menu items with a header give a count of 4.
        int count = menuDetails.getMenuItems().size();
        if (header != null) {
            count++;
        }
        return count;
    }

    /**
     * Rows are built directly from position in getView, so no item object or id is exposed.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            LayoutInflater inflate = LayoutInflater.from(context);

            // Position 0 is the header only when one exists; otherwise it is the first menu item.
            if (position == 0 && header != null) {
                // Inflating against parent without attaching gives the view layout params, which
                // setHeight then changes in place.
                view = inflate.inflate(R.layout.app_activity_hamburger_header, parent, false);

                HamburgerHelper.setHeight(context, view, header.getStyle().getHeight());

                ImageView imgHeader = view.findViewById(R.id.image);
                CustomTextView txtHeader = view.findViewById(R.id.title);

                txtHeader.setText(header.getTitle().getText());

                HamburgerHelper.setImage(imgHeader, appPath, header.getImage().getUrl());
                HamburgerHelper.setTextViewFontColor(txtHeader, header.getTitle().getStyle().getFontColor());
                HamburgerHelper.setTextViewFontSize(txtHeader, header.getTitle().getStyle().getFontSize());
                HamburgerHelper.setBackgroundColor(view, header.getStyle().getBackgroundColor());

                // Title and image each forward their own onClick string, so they can lead to
                // different targets.
                txtHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hamburgerClickCallback.onHamburgerClick(header.getTitle().getOnClick());
                    }
                });
                imgHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hamburgerClickCallback.onHamburgerClick(header.getImage().getOnClick());
                    }
                });

            } else {
                int menuItemPosition;
                if (header != null) {
                    // Skips the header row: with a header, position 3 maps to menu item 2.
                    menuItemPosition = position - 1;
                } else {
                    menuItemPosition = position;
                }
                MenuItem item = menuDetails.getMenuItems().get(menuItemPosition);

                view = inflate.inflate(R.layout.app_activity_hamburger_menu_item, parent, false);

                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                CustomTextView txtTitle = view.findViewById(R.id.txtTitle);

                txtTitle.setText(item.getTitle().getText());

                HamburgerHelper.setImage(imgIcon, appPath, item.getIconImage().getUrl());
                HamburgerHelper.setTextViewFontColor(txtTitle, item.getTitle().getStyle().getFontColor());
                HamburgerHelper.setTextViewFontSize(txtTitle, item.getTitle().getStyle().getFontSize());
                HamburgerHelper.setBackgroundColor(view, item.getStyle().getBackgroundColor());

                // The onClick string is stored as the view's tag and read back from the tapped
                // view in the listener.
                view.setTag(item.getOnClick());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hamburgerClickCallback.onHamburgerClick((String) v.getTag());
                    }
                });
                LinearLayout row_container = view.findViewById(R.id.menu_row_container);

                // Padding goes on the inner row container, not on the root view that carries the
                // background color.
                HamburgerHelper.setRowPadding(context, row_container, item.getStyle());
            }

        } catch (Exception ex) {
            // A failure after inflation leaves a partly styled row that is still returned.
            Logger.logError("[HamburgerAdaptor][getView] error " + ex);
        }

        return view;
    }
}
