/*
 * Full-screen pager for browsing a list of image assets passed in the launching Intent, with
 * controls to go back, annotate the current image or delete it. onCreate reads the asset list,
 * device, app and environment ids, and picks a JsHelper by version code; the asset list is also
 * handed to the pager adapter. Editing opens PhotoEditorActivity for a result, and the returned
 * result refreshes the pager and reports the asset path through the JsHelper. Deleting first asks
 * for confirmation, then clears the asset in the JsHelper, removes its files and its page. The
 * edit and delete buttons are shown or hidden per page from each asset's annotation flags.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.inject.Inject;

import java.util.List;

import dialogs.DialogStyle;

import net.quaritor.snap.R;
import net.quaritor.snap.controllers.impl.JsHelper;
import net.quaritor.snap.controllers.impl.JsHelperRegistry;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatamanager.AssetExtrasCleaner;
import net.quaritor.snap.module.cordova.imageannotation.PhotoEditorActivity;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.adapters.ImageViewPagerAdapter;
import net.quaritor.snap.utils.DialogHelper;
import net.quaritor.snap.utils.SnapUtils;

public class ImageViewerActivityV2
        extends BaseActivity implements View.OnClickListener {
    /**
     * Request code sent with the editor launch and matched again in onActivityResult to recognise
     * the editor's result.
     */
    private final int START_ANNOTATION_REQUEST = 2000;
    @Inject
    JsHelperRegistry jsHelperCollection;
    private ViewPager imageViewpager;
    private ImageViewPagerAdapter imageViewPagerAdapter;
    private List<AssetExtras> assets;
    private String deviceId;
    private int appId;
    private String environmentId;
    /**
     * Position of the asset opened in the editor, captured on the edit click so the result handler
     * updates that same asset even if the pager has moved since.
     */
    private int index = 0;
    private ImageView back;
    private ImageView edit;
    private ImageView delete;
    @Inject
    private AssetExtrasCleaner assetDeleteHelper;
    @Inject
    private DialogHelper dialogHelper;
    private JsHelper jsHelper;
    @Inject
    private DeviceIdStore appConfig;
    private String statusBarColor;
    /**
     * Parsed status bar colour; 0 means no usable colour was supplied, and then no colour is
     * forwarded to the editor.
     */
    private int statusBarColorCode = 0;


    private void handleActionBar() {

        changeStatusBarColorWithoutToolBar(statusBarColorCode, findViewById(R.id.root_image_viewer_activity_v2),
                findViewById(R.id.status_bar_view_image_viewer_v2));
    }

    /**
     * The asset is looked up before removeAt, so the id and files belong to the page being
     * removed, not the one that slides into its place.
     */
    private void handleDeleteImage() {
        int currentIndex = imageViewpager.getCurrentItem();
        AssetExtras currentAsset = assets.get(currentIndex);

        jsHelper.clearAsset(currentAsset.getAssetId());
        assetDeleteHelper.deleteAssetFiles(currentAsset);
        imageViewPagerAdapter.removeAt(currentIndex);

        // The activity closes once no asset is left in the list.
        if (assets.isEmpty()) { finish(); }

    }

    private void processDeleteImage() {
        // Deletion runs only from the dialog's positive button; the cancel button gets a null
        // listener.
        View.OnClickListener pos = (view) -> {
            handleDeleteImage();
        };

        dialogHelper
                .showType1Dialog(this, R.drawable.ic_delete, getString(R.string.alert_delete_image_title),
                        getString(R.string.alert_delete_image_message), getString(R.string.dialog_btn_delete), 0,
                        pos, R.drawable.dialog_red_bg, getString(R.string.dialog_content_cancel_btn),
                        0, null, 0, DialogStyle.APP_LEVEL);

    }

    private void startAnnotation(String path) {
        Intent intent = new Intent(ImageViewerActivityV2.this,
                PhotoEditorActivity.class);
        intent.putExtra("image_editor_input_file_path", path);
        intent.putExtra("image_editor_caller_type", 202);
        if (statusBarColorCode != 0) {
            intent.putExtra("PrimaryColor", statusBarColor);
        }
        // The result arrives in onActivityResult under START_ANNOTATION_REQUEST.
        startActivityForResult(intent, START_ANNOTATION_REQUEST);
    }

    public String appCacheDirPath() {
        return storageHelper.getAppCacheDirectory(deviceId, appId, environmentId);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_ANNOTATION_REQUEST && data != null) {
            // -1 is Activity.RESULT_OK; any other result code, such as a cancel, leaves the pager
            // and the JsHelper untouched.
            boolean isAnnotationDone = (-1 == resultCode);
            if (isAnnotationDone) {
                imageViewPagerAdapter.refresh();
                // Uses the index saved at the edit click rather than the pager's current item.
                AssetExtras asset = assets.get(index);
                jsHelper.updateAssetPath(asset.getAssetId(), asset.getAssetPath());

            }

        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.back) {
            finish();
        }
        else if (v.getId() == R.id.edit) {

            // Saved in the field so the result handler can find this asset later.
            index = imageViewpager.getCurrentItem();
            AssetExtras asset = assets.get(index);

            startAnnotation(asset.getAssetPath());
        }
        else if (v.getId() == R.id.delete) {
            processDeleteImage();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance()
                .getInjector()
                .injectMembers(this);
        setContentView(R.layout.imageviewer_activity_layout_v2);

        statusBarColor = getIntent().getStringExtra("PrimaryColor");


        // A missing or empty colour keeps statusBarColorCode at 0, which also stops it being
        // forwarded to the editor.
        if (statusBarColor != null && !statusBarColor.isEmpty()) {

            statusBarColorCode = SnapUtils.getThemeColor(getIntent().getStringExtra("PrimaryColor"), this);
        }
        // Runs after the colour is resolved so the status bar gets the parsed value.
        handleActionBar();

        back = findViewById(R.id.back);
        delete = findViewById(R.id.delete);
        edit = findViewById(R.id.edit);

        final Bundle bundle = getIntent().getExtras();

        assets = bundle.getParcelableArrayList("keyAssets");
        deviceId = bundle.getString("deviceId");
        appId = bundle.getInt("appId");
        environmentId = bundle.getString("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        String currentVersionCode = bundle.getString("currentVersionCode");
        jsHelper = jsHelperCollection.getHelper(currentVersionCode);
        int clickedIndex = bundle.getInt("assetClickedIndex");

        //implemented adapter
        imageViewPagerAdapter = new ImageViewPagerAdapter(getSupportFragmentManager(), assets);

        imageViewpager = findViewById(R.id.pager);
        imageViewpager.setAdapter(imageViewPagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // while swiping.
        imageViewpager.setOffscreenPageLimit(3);
        // Set before the listener is added, so onPageSelected does not fire for the first page;
        // the block after the listener covers it.
        imageViewpager.setCurrentItem(clickedIndex);

        imageViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                AssetExtras asset = assets.get(position);

                // Buttons show only when annotation is allowed and the asset is not both
                // data-enabled and in mode "Edit"; for example allowAnnotation true, dataEnabled
                // true, mode "View" shows both.
                if (asset.isAllowAnnotation()) {
                    if (asset.isDataEnabled() && asset.getMode().equals("Edit")) {
                        edit.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                    }
                    else {
                        edit.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    edit.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }

        });

        // Same rule as onPageSelected for the first page, but if the clicked asset disallows
        // annotation the buttons keep their layout default rather than being hidden.
        if (assets.size() > 0 && assets.get(clickedIndex).isAllowAnnotation()) {

            AssetExtras asset = assets.get(clickedIndex);

            if (asset.isDataEnabled() && asset.getMode().equals("Edit")) {
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }
            else {
                edit.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
            }
        }

        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        edit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies this viewer's device, tenant, app and environment to the shared store each
        // time the activity returns to the foreground.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
        appConfig.setActiveAppId(appId);
        appConfig.setActiveAppEnvironmentId(environmentId);
    }

    /**
     * Matches ids ignoring case, and only the first match is updated.
     */
    public void updateAssetPath(String assetID, String assetPath) {
        int index = -1;
        boolean found = false;
        for (AssetExtras asset : assets) {
            // index counts iterations, so at the break it is the matched position; for example a
            // match on the third asset leaves index 2.
            index++;
            if (asset.getAssetId().equalsIgnoreCase(assetID)) {
                found = true;
                break;
            }
        }
        // only update when a matching asset was found
        if (found && index >= 0) {
            assets.get(index).setAssetPath(assetPath);
        }

    }
}
