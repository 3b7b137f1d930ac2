/*
 * Shows a saved signature and lets the user delete it, returning the outcome to the caller as JSON
 * in the result intent. onCreate reads a five-string JSON array from the launching intent (edit
 * record id, asset id, path, thumbnail path, caption). It then either loads the image from the web
 * through Picasso or decodes it from a local file. isOnResume and isSignatureDownloadFailed work
 * together: a 404 that arrives while the screen is paused is remembered, and its dialog is shown
 * on the next onResume. Back and the up arrow report isDeleted false, while confirming deletion
 * removes or records the asset and reports true.
 */
package net.quaritor.snap.module.cordova.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dialogs.DialogStyle;

import java.lang.reflect.Method;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatamanager.AssetExtrasCleaner;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignaturePreviewActivity extends BaseActivity {

    private static final boolean FALSE = false;
    private static final boolean TRUE = true;
    private static final String RESULT = "result";
    private static final String EDIT_RECORD_ID = "editRecordId";
    private static final String ASSET_ID = "assetId";
    private static final String ASSET_PATH = "assetPath";
    private static final String ASSET_THUMBNAIL_PATH = "assetThumbnailPath";
    private static final String IS_DELETED = "isDeleted";
    private static final String JSON_ARRAY = "JSONArray";
    /**
     * Positions in the input array: edit record id, asset id, asset path, thumbnail path and
     * caption text.
     */
    private static final int INDEX0 = 0;
    private static final int INDEX1 = 1;
    private static final int INDEX2 = 2;
    private static final int INDEX3 = 3;
    private static final int INDEX4 = 4;

    @Inject
    private DialogFactory dialogHelper;
    @Inject
    private AssetExtrasCleaner assetDeleteHelper;
    @Inject
    private DeviceIdStore appConfig;

    private ImageView imageView;
    private ImageView deleteButton;
    private TextView textView;
    /**
     * Picasso holds its Target only weakly, so this field keeps the callback alive until the load
     * completes.
     */
    private Target target;
    /**
     * True between onResume and onPause; the not-available dialog is shown at once only while this
     * is true.
     */
    private boolean isOnResume;
    /**
     * Set on a 404 download failure so that onResume can show the dialog that was skipped while
     * paused. The shown code never resets it, so each later resume shows the dialog again.
     */
    private boolean isSignatureDownloadFailed;

    private String editRecordId;
    private String assetId;
    private String assetPath;
    private String assetThumbnailPath;

    private String deviceId;
    private int appId;
    private String environmentId;
    private String signtureText;
    private JSONArray jsonArray;


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies this screen's ids to the shared configuration on every return, then shows the
        // pending not-available dialog if the download has already failed.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
        appConfig.setActiveAppId(appId);
        appConfig.setActiveAppEnvironmentId(environmentId);
        isOnResume = TRUE;
        if (isSignatureDownloadFailed) {
            showSignatureNotAvailableDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnResume = FALSE;
    }

    @Override
    public void onBackPress(){
        // Going back always reports the signature as not deleted. The result is set before the
        // screen finishes, since finish hands on the result set by then.
        sendResult(FALSE);
        super.onBackPress();
    }

    private void displaySignature() {
        // The prefix test also matches https URLs; any other path is treated as a local file.
        if (assetPath.startsWith(("http"))) {
            target = new Target() {

                @Override
                public void onPrepareLoad(Drawable arg0) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable arg1) {
                    if(e.getMessage() != null && e.getMessage().contains("403")){}
                    // Only a failure whose message contains 404 is handled; other failures leave
                    // the image view empty without a dialog. While paused, only the flag is set,
                    // and onResume shows the dialog later.
                    if (e.getMessage() != null && e.getMessage().contains("404")) {
                        isSignatureDownloadFailed = TRUE;
                        if (isOnResume) {
                            showSignatureNotAvailableDialog();
                        }
                    }
                }
            };
            Picasso.get()
                    .load(assetPath)
                    .into(target);
        } else {
            // decodeFile gives null when the file is missing or cannot be decoded, which leaves
            // the image view blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(assetPath));
        }
    }

    /**
     * When editRecordId is empty, the asset files are deleted at once; otherwise the asset is
     * passed to addAssetExtras and not deleted here. Either way the screen then closes and reports
     * isDeleted true.
     */
    private void handleDeleteImage() {
        AssetExtras assetExtras = new AssetExtras(assetId, assetPath, assetThumbnailPath, FALSE, "false", "Edit");
        if (TextUtils.isEmpty(editRecordId)) {
            assetDeleteHelper.deleteAssetFiles(assetExtras);
        } else {
            assetDeleteHelper.addAssetExtras(assetExtras);
        }
        sendResult(TRUE);
    }

    private void handleStatusBarColorAndToolBarInsets(int primaryColor, Toolbar toolbar) {
        handleStatusBarAndToolBarInsetAndColor(primaryColor, findViewById(R.id.root_view_signature_preview), toolbar);
    }

    private void handleToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(TRUE);
        actionBar.setTitle("");
    }

    private void processDeleteImage(int primaryColor) {
        // Deletion runs only from the Yes button; No is given a null listener, so it triggers
        // nothing.
        View.OnClickListener onClickListener = v -> handleDeleteImage();

        dialogHelper.showType1Dialog(this, R.drawable.ic_delete, getString(R.string.alert_delete_signature_title),
                getString(R.string.signature_delete_confirm), getString(R.string.text_yes), Color.TRANSPARENT, onClickListener, Color.TRANSPARENT,
                getString(R.string.text_no), Color.TRANSPARENT, null, Color.TRANSPARENT, DialogStyle.APP_LEVEL);
    }

    /**
     * Builds the result from the fields parsed in onCreate. org.json's put drops a key whose value
     * is null, so after a failed parse the unread fields are left out; for example, a
     * three-element array leaves assetThumbnailPath null, and that key is absent.
     */
    private void sendResult(boolean isDeleted) {

        JSONObject result = new JSONObject();
        try {
            result.put(IS_DELETED, isDeleted);
            result.put(EDIT_RECORD_ID, editRecordId);
            result.put(ASSET_ID, assetId);
            result.put(ASSET_PATH, assetPath);
            result.put(ASSET_THUMBNAIL_PATH, assetThumbnailPath);
        } catch (Exception e) {
            Logger.logException("[SignaturePreview][sendResult] error while sending result", e);
        }
        // The launching intent, including its JSONArray extra, is reused as the result data;
        // setResult comes before finish so that the caller receives it.
        Intent data = getIntent();
        data.putExtra(RESULT, result.toString());

        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Used only below Android 15; a failed reflective lookup or call is swallowed and leaves the
     * status bar colour unchanged.
     */
    private void setStatusBarBackgroundColor(final int statusBarColor) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        try {
            Method method = window.getClass().getDeclaredMethod("setStatusBarColor", int.class);
            method.invoke(window, statusBarColor);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_preview);
        // Injection comes after setContentView but before dialogHelper, assetDeleteHelper or
        // appConfig are first used.
        ServiceLocator.getInstance().getInjector().injectMembers(this);

        imageView = findViewById(R.id.imageView);
        deleteButton = findViewById(R.id.deleteButton);
        textView = findViewById(R.id.sinature_preview_text);
        Intent intent = getIntent();
        int primaryColor = SnapUtils.getThemeColor(intent.getStringExtra("PrimaryColor"), this);
        // The toolbar is set up before parsing, so it appears even when the input array is bad.
        updateActionBar(primaryColor);

        String payload = intent.getStringExtra(JSON_ARRAY);
        deviceId = intent.getStringExtra("deviceId");
        appId = intent.getIntExtra("appId", -1);
        environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        // Reading stops at the first missing entry: fields read before it keep their values, later
        // ones stay null, and displaySignature is not called.
        try {

            jsonArray = new JSONArray(payload);
            editRecordId = jsonArray.getString(INDEX0);
            assetId = jsonArray.getString(INDEX1);
            assetPath = jsonArray.getString(INDEX2);
            assetThumbnailPath = jsonArray.getString(INDEX3);
            signtureText = jsonArray.getString(INDEX4);
            textView.setText(signtureText);
            displaySignature();
        } catch (JSONException e) {
            Logger.logException("[SignaturePreview][onCreate] error while reading input data", e);
        }

        // An empty or null asset id, which includes the case of a parse that failed before index
        // 1, hides the delete button, so deletion always has an asset id.
        if (TextUtils.isEmpty(assetId)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processDeleteImage(primaryColor);
                }
            });
        }
    }

    private void setupActionBarForAndroid15AndLater(Toolbar toolbar, int primaryColor) {
        handleStatusBarColorAndToolBarInsets(primaryColor, toolbar);
        handleToolBar(toolbar);
    }

    private void setupActionBarForBelowAndroid15(Toolbar toolbar, int primaryColor) {
        toolbar.setBackground(new ColorDrawable(primaryColor));
        handleToolBar(toolbar);
    }

    private void showSignatureNotAvailableDialog() {
        // Pressing OK closes the screen with finish.
        View.OnClickListener onClickListener = view -> finish();
        dialogHelper.showType2Dialog(this, R.drawable.ic_file, getString(R.string.web_app_cant_access_asset_title),
                getString(R.string.web_app_cant_access_asset_message), getString(R.string.button_ok),
                Color.TRANSPARENT, onClickListener, Color.TRANSPARENT, DialogStyle.APP_LEVEL);
    }

    /**
     * Android 15 and later use the base class's inset and colour handling, and older versions
     * colour the status bar and toolbar directly; without a toolbar nothing is set up.
     */
    private void updateActionBar(int primaryColor) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (null != toolbar) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                setupActionBarForAndroid15AndLater(toolbar, primaryColor);
            } else {
                setStatusBarBackgroundColor(primaryColor);
                setupActionBarForBelowAndroid15(toolbar, primaryColor);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.signature_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow acts like back: it reports isDeleted false and closes the screen.
            case android.R.id.home:
                onBackPress();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
