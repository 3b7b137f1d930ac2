/*
 * Shows a swipeable pager of image assets passed in the launching intent and lets the user delete
 * the visible one after confirming in a dialog. onCreate injects dependencies and reads the asset
 * list, ids and starting index from the extras. It wires the pager to an adapter built on that
 * same list, then styles the toolbar from an optional color extra. Deletion clears the asset
 * through the JS helper, removes its files and drops it from the adapter. The delete menu action
 * shows until hideMenu is called, and onResume re-applies this screen's device, tenant, app and
 * environment to the shared store.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.inject.Inject;

import java.util.List;

import dialogs.DialogStyle;

import net.quaritor.snap.R;
import net.quaritor.snap.controllers.impl.JsHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatamanager.AssetExtrasCleaner;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.adapters.ImageViewPagerAdapter;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.Logger;

public class ImageViewerActivity
        extends BaseActivity {
    private ViewPager imageViewpager;
    private ImageViewPagerAdapter imageViewPagerAdapter;
    private List<AssetExtras> assets;

    private String deviceId;
    private int appId;
    private String environmentId;
    private boolean hideMenu;

    @Inject
    private AssetExtrasCleaner assetDeleteHelper;
    @Inject
    private DialogHelper dialogHelper;
    @Inject
    private JsHelper jsHelper;
    @Inject
    private DeviceIdStore appConfig;


    /**
     * Acts on the page showing when the user confirms. The JS-side record and files are cleared
     * before the adapter removal, so the asset is still read from its original index.
     */
    private void handleDeleteImage() {
        int currentIndex = imageViewpager.getCurrentItem();
        AssetExtras currentAsset = assets.get(currentIndex);

        jsHelper.clearAsset(currentAsset.getAssetId());
        assetDeleteHelper.deleteAssetFiles(currentAsset);
        imageViewPagerAdapter.removeAt(currentIndex);

        // The adapter was constructed with this same list reference, so this check reads it after
        // removeAt; finishing avoids leaving an empty pager on screen.
        if (assets.isEmpty()) { finish(); }

    }

    /**
     * Only the delete button's listener calls handleDeleteImage; the cancel button gets a null
     * listener, so dismissing the dialog deletes nothing.
     */
    private void processDeleteImage() {
        View.OnClickListener pos = (view) -> {
            handleDeleteImage();
        };

        dialogHelper
                .showType1Dialog(this, R.drawable.ic_delete, getString(R.string.alert_delete_image_title),
                        getString(R.string.alert_delete_image_message), getString(R.string.dialog_btn_delete), 0,
                        pos, R.drawable.dialog_red_bg, getString(R.string.dialog_content_cancel_btn),
                        0, null, 0, DialogStyle.APP_LEVEL);

    }

    private void setStatusBarBackgroundColor(final int primaryColor, final Toolbar toolBar) {
        handleStatusBarInsets(findViewById(R.id.app_bar_layout_image_viewer), primaryColor);
        handleNavigationBarInsets(findViewById(R.id.root_view_image_viewer));
    }

    private void updateActionBar(Intent ImageView) {
        String strPrimaryColorHex = ImageView.getStringExtra("PrimaryColor");
        // primaryColor stays 0 when the extra is missing, empty or not a parseable color such as
        // "blue-ish". A parsed "#00000000" also yields 0, so in all these cases the toolbar keeps
        // its layout background.
        int primaryColor = 0;

        if (strPrimaryColorHex != null && !strPrimaryColorHex.isEmpty()) {
            try {
                primaryColor = Color.parseColor(strPrimaryColorHex);
            } catch (Exception e) {
                Logger.logException("[ImageViewerActivity][setStatusBarBackgroundColor] " +
                        "Exception occurred while parsing color", e);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            if (primaryColor != 0) {
                toolbar.setBackground(new ColorDrawable(primaryColor));
            }
            // Insets are applied before the toolbar becomes the support action bar; the title is
            // blanked and the back icon replaced so only the arrow shows.
            setStatusBarBackgroundColor(primaryColor, toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * Sets a flag that nothing here clears; invalidateOptionsMenu makes the system call
     * onCreateOptionsMenu again, which then skips inflating the delete action.
     */
    public void hideMenu() {
        hideMenu = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members must be injected before anything reads assetDeleteHelper, dialogHelper, jsHelper
        // or appConfig.
        ServiceLocator.getInstance()
                .getInjector()
                .injectMembers(this);
        setContentView(R.layout.imageviewer_activity_layout);

        // The extras bundle is required. getInt gives 0 for a missing app id or clicked index, so
        // the pager then opens on the first asset.
        final Bundle bundle = getIntent().getExtras();

        assets = bundle.getParcelableArrayList("keyAssets");
        deviceId = bundle.getString("deviceId");
        appId = bundle.getInt("appId");
        environmentId = bundle.getString("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        int clickedIndex = bundle.getInt("assetClickedIndex");

        //implemented adapter
        imageViewPagerAdapter = new ImageViewPagerAdapter(getSupportFragmentManager(), assets);

        imageViewpager = findViewById(R.id.pager);
        imageViewpager.setAdapter(imageViewPagerAdapter);
        // Keeps up to three pages on each side of the current one alive; setCurrentItem must
        // follow setAdapter so the index refers to the loaded list.
        imageViewpager.setOffscreenPageLimit(3);
        imageViewpager.setCurrentItem(clickedIndex);

        updateActionBar(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (!hideMenu) { menuInflater.inflate(R.menu.imageviewer_menu, menu); }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                processDeleteImage();
                return true;

            case android.R.id.home:
                onBackPress();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resetDeviceId runs first because the tenant id is then looked up from the store by that
        // same device id.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
        appConfig.setActiveAppId(appId);
        appConfig.setActiveAppEnvironmentId(environmentId);
    }

}
