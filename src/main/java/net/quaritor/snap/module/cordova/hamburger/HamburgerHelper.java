/*
 * Static helpers that apply string values from a hamburger configuration to views. Most of them
 * ignore null or empty input and catch any exception, only logging it, so a malformed value leaves
 * the view as the layout defined it. Dimension strings are read as dp and converted to pixels
 * through convertDpToPx, while font sizes are read as sp. getScreenWidth and convertDpToPx return
 * raw values without that guarding.
 */
package net.quaritor.snap.module.cordova.hamburger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.io.File;

import net.quaritor.snap.module.cordova.hamburger.models.Style;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

import org.apache.commons.validator.routines.UrlValidator;

public class HamburgerHelper {

    /**
     * A value that UrlValidator accepts is loaded as a remote URL; anything else is joined onto
     * appPath with no separator added, so "/apps/a/" plus "img/i.png" gives "/apps/a/img/i.png". A
     * missing appPath or location hides the view.
     */
    protected static void setImage(ImageView imgView, String appPath, String imgLocation) {
        try {
            if (appPath != null && !appPath.isEmpty() && imgLocation != null && !imgLocation.isEmpty()) {
                UrlValidator urlValidator = new UrlValidator();

                if (urlValidator.isValid(imgLocation)) {
                    Picasso.get()
                            .load(imgLocation)
                            .fit()
                            .into(imgView);
                } else {
                    String iconPath = appPath + imgLocation;
                    File iconFile = new File(iconPath);
                    Picasso.get()
                            .load(iconFile)
                            .fit()
                            .into(imgView);
                }
            } else {
                imgView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][setImage] error " + e);
        }
    }

    /**
     * All four padding strings must parse as numbers; one bad value throws before setPadding, so
     * no padding is applied at all.
     */
    protected static void setRowPadding(Context context, View row_container, Style style) {
        try {
            if (style != null && row_container != null) {
                int left = HamburgerHelper.convertDpToPx(context, Float.parseFloat(style.getPaddingLeft()));
                int top = HamburgerHelper.convertDpToPx(context, Float.parseFloat(style.getPaddingTop()));
                int right = HamburgerHelper.convertDpToPx(context, Float.parseFloat(style.getPaddingRight()));
                int bottom = HamburgerHelper.convertDpToPx(context, Float.parseFloat(style.getPaddingBottom()));

                row_container.setPadding(left, top, right, bottom);
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][setRowPadding] error " + e);
        }
    }

    protected static void setBackgroundColor(View view, String backgroundColor) {
        try {
            // Color.parseColor takes forms like "#RRGGBB", "#AARRGGBB" or a named color; anything
            // else throws and is logged.
            if (backgroundColor != null && !backgroundColor.isEmpty()) {
                view.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][setBackgroundColor] error " + e);
        }
    }

    protected static void setTextViewFontColor(TextView txtView, String fontColor) {
        try {
            if (fontColor != null && !fontColor.isEmpty()) {
                txtView.setTextColor(Color.parseColor(fontColor));
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][setTextViewFontColor] error " + e);
        }
    }

    protected static void setTextViewFontSize(TextView txtView, String fontSize) {
        try {
            if (fontSize != null && !fontSize.isEmpty()) {
                // The size is in sp, so it also scales with the user's font size setting.
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(fontSize));
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][setTextViewFontSize] error " + e);
        }
    }

    /**
     * The drawer takes a fraction of the screen width, capped by a dp maximum: 1080 px at 0.8
     * gives 864, and a 360 dp cap at density 3 gives 1080, so 864 is applied. At or above the cap,
     * the layout's own width is kept.
     */
    protected static void setHamburgerWidth(NavigationView hamburgerNavView, Context context, double hamburgerWidth, Float hamburgerMaxWidth) {
        try {
            int width = (int) Math.round(HamburgerHelper.getScreenWidth() * hamburgerWidth);
            int maxWidth = HamburgerHelper.convertDpToPx(context, hamburgerMaxWidth);
            if (width < maxWidth) {
                hamburgerNavView.getLayoutParams().width = width;
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][createHamburger] error " + e);
        }
    }

    protected static int getScreenWidth() {
        // Reads the system display metrics rather than those of a particular activity's context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    protected static void setHeight(Context context, View view, String height) {
        try {
            if (height != null && !height.isEmpty()) {
                int headHeight = HamburgerHelper.convertDpToPx(context, Float.parseFloat(height));
                // The view must already have layout params; if it has none, the null is caught and
                // logged.
                ViewGroup.LayoutParams headerParams = view.getLayoutParams();
                headerParams.height = headHeight;
            }
        } catch (Exception e) {
            Logger.logError("[HamburgerHelper][setHeight] error " + e);
        }
    }

    /**
     * The cast truncates: 10 dp at density 2.625 is 26.25, giving 26 px.
     */
    protected static int convertDpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Parameters are reordered for StorageHelper, which takes device id, app id, then environment
     * id.
     */
    protected static String getAppPackagePath(StorageHelper storageHelper, int appId, String tenantDeviceId, String environmentId) {
        return storageHelper.getAppEnvironmentDirectory(tenantDeviceId, appId, environmentId);
    }
}
