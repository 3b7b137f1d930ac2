/*
 * Captures a handwritten signature drawn on a gesture overlay, writes it as PNG files and returns
 * their paths to the calling screen as JSON in the result intent. onCreate reads the device, app
 * and environment ids from the launching intent and wires the buttons, and onResume pushes those
 * ids into appConfig. Saving, from the save button, the back key or the up arrow, grabs the
 * overlay's drawing cache, writes a cropped PNG and the full PNG under the per-device directory,
 * and hands both paths to sendResult, which builds the result and finishes the screen. The clear
 * button only wipes the pad.
 */
package net.quaritor.snap.module.cordova.signature;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

import org.json.JSONObject;

public class SignatureCaptureActivity extends BaseActivity {

    private static final String SIGNATURE_TEXT = "SignatureText";
    private static final String RESULT = "result";
    private static final String IS_CANCELED = "IsCanceled";

    /**
     * Prefix for the cropped file, so it can be told apart from the full image written with the
     * same kind of random name in the same directory.
     */
    private static final String CROPPED = "cropped_";
    private static final String EMPTY = "";
    private static final boolean TRUE = true;
    private static final boolean FALSE = false;
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value for the PNG format used here.
     */
    private static final int IMAGE_QUALITY = 100;


    private ImageView save;
    private ImageView clear;
    /**
     * Set once in onCreate from the launching intent and reused by onResume and by every file
     * path; appId is -1 when the extra is absent.
     */
    private String deviceId;
    private String environmentId;
    private int appId;
    private GestureOverlayView gestureOverlayView;
    private SignatureUtils signatureUtils;
    TextView textView;


    @Override
    protected void onResume() {
        super.onResume();
        // Other screens may switch the shared configuration while this one is hidden, so the ids
        // are reapplied on every resume, with the tenant id looked up from the device id.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
        appConfig.setActiveAppId(appId);
        appConfig.setActiveAppEnvironmentId(environmentId);
    }


    @Override
    public void onBackPress() {
        // Going back saves what is drawn; save normally ends in sendResult, which sets the result
        // and finishes before the base back handling runs.
        save();
        super.onBackPress();
    }

    private void clear() {
        // A running clear animation is cancelled before a new animated clear starts, and
        // invalidate redraws the emptied pad.
        gestureOverlayView.cancelClearAnimation();
        gestureOverlayView.clear(TRUE);
        gestureOverlayView.invalidate();
    }

    /**
     * Trims the bitmap with SignatureUtils and writes the trimmed image as a PNG. It returns the
     * absolute path, or an empty string when cropping gives null, when the file already exists, or
     * when anything throws; save reports the empty string as a cancel.
     */
    private String cropSignature(Bitmap bitmap) {
        try {
            Bitmap croppedBitmap = signatureUtils.cropBitmapToBoundingBox(bitmap, -1);
            if (croppedBitmap != null) {

                File file = new File(signatureUtils.DirPath(deviceId, appId, environmentId) + File.separator + CROPPED + signatureUtils.randomName());
                // createNewFile returns false if a file with that name already exists; nothing is
                // overwritten and the method falls through to the empty result.
                boolean newFile = file.createNewFile();

                if (newFile) {
                    FileOutputStream ostream = new FileOutputStream(file);
                    croppedBitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, ostream);
                    ostream.close();
                    return file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Logger.logException("Exception while cropping the signature", e);
        }

        return EMPTY;
    }

    private void handleStatusBarColorAndToolBarInsets(int primaryColor, Toolbar toolbar) {
        handleStatusBarAndToolBarInsetAndColor(primaryColor, findViewById(R.id.root_view_signature_capture), toolbar);
    }

    private void handleToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(TRUE);
        actionBar.setTitle(EMPTY);
    }


    /**
     * Order matters here: the drawing cache must be enabled before getDrawingCache is read, and
     * the directory must be created before either file is written into it.
     */
    private void save() {
        try {
            gestureOverlayView.setDrawingCacheEnabled(TRUE);
            signatureUtils.CreatePath(deviceId, appId, environmentId);
            Bitmap bitmap = Bitmap.createBitmap(gestureOverlayView
                    .getDrawingCache());

            // When no cropped file could be made, the screen closes as cancelled with empty paths,
            // and the full image is never written.
            String croppedImagePath = cropSignature(bitmap);
            if (croppedImagePath.equalsIgnoreCase(EMPTY)) {
                sendResult(true, EMPTY, EMPTY);
                return;
            }

            File file = new File(signatureUtils.DirPath(deviceId, appId, environmentId) + File.separator + signatureUtils.randomName());
            boolean newFile = file.createNewFile();

            if (newFile) {
                FileOutputStream ostream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, ostream);
                ostream.close();
                // The cache and the pad are cleared only after the full image is on disk.
                gestureOverlayView.destroyDrawingCache();
                clear();
                sendResult(FALSE, file.getAbsolutePath(), croppedImagePath);
            }
        } catch (Exception e) {
            Logger.logException("Exception while cropping the signature", e);
            // Any failure while grabbing or writing the image also closes the screen as cancelled
            // with empty paths.
            sendResult(TRUE, EMPTY, EMPTY);
        }
    }

    private void sendResult(boolean isCanceled, String signatureUri, String croppedSignatureUri) {

        // The thumbnail URI is derived from the cropped path before the cropped file is deleted
        // below, so these two steps must keep this order.
        String signatureThumbnailUri = signatureUtils.getThumbnailUri(croppedSignatureUri);
        if (!croppedSignatureUri.equalsIgnoreCase(EMPTY)) {
            File file = new File(croppedSignatureUri);
            if (file.exists()) {
                boolean result = file.delete();
                Logger.logDebug("[SignatureCaptureActivity][sendResult] deleting directory : "+file.getPath()+", result : " + result);
            }
        }

        JSONObject result = signatureUtils.getResponseForm(isCanceled, signatureUri, signatureThumbnailUri);

        // The launching intent is reused as the result data, so its original extras go back along
        // with the result and IsCanceled.
        Intent data = getIntent();
        data.putExtra(RESULT, result.toString());
        data.putExtra(IS_CANCELED, isCanceled);
        setResult(RESULT_OK, data);
        finish();
    }

    private void setListeners() {
        save.setOnClickListener(v -> save());

        clear.setOnClickListener(v -> clear());
    }

    /**
     * Used only below Android 15. setStatusBarColor is looked up by reflection; if the lookup or
     * the call fails, the exception is swallowed and the status bar keeps its colour, while the
     * flag changes above still apply.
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
    public void onCreate(final Bundle savedInstanceState) {// NOSONAR
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate, before anything below uses injected members.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        final Intent intent = getIntent();
        setContentView(R.layout.activity_signature_capture);

        updateActionBar(intent);

        // These extras must be read here, before onResume first runs, because onResume pushes them
        // into appConfig.
        deviceId = intent.getStringExtra("deviceId");
        appId = intent.getIntExtra("appId", -1);
        environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");

        signatureUtils = new SignatureUtils(this, uiHelper, storageHelper);

        save = findViewById(R.id.saveButton);
        clear = findViewById(R.id.cancelButton);

        textView = findViewById(R.id.signature_capture_text);
        textView.setText(intent.getStringExtra(SIGNATURE_TEXT));

        gestureOverlayView = findViewById(R.id.signaturePad);
        setListeners();

    }

    private void setupActionBarForAndroid15AndLater(Toolbar toolbar, int primaryColor) {
        handleStatusBarColorAndToolBarInsets(primaryColor, toolbar);
        handleToolBar(toolbar);
    }

    private void setupActionBarForBelowAndroid15(Toolbar toolbar, int color) {
        toolbar.setBackground(new ColorDrawable(color));
        handleToolBar(toolbar);
    }

    /**
     * Android 15 (VANILLA_ICE_CREAM) and later go through the base class's inset and colour
     * handling, while older versions colour the status bar and the toolbar directly. If the layout
     * has no toolbar, nothing is set up.
     */
    private void updateActionBar(Intent intent) {
        int primaryColor = SnapUtils.getThemeColor(intent.getStringExtra("PrimaryColor"), this);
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
            // The up arrow acts like the back key, so it also saves the signature and returns it.
            case android.R.id.home:
                onBackPress();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
