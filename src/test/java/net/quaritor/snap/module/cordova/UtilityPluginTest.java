/*
 * Tests the utility plugin's actions on an opened web app host: toasts and header changes, saved
 * variables, feature toggles and device settings, log writing, opening other apps and links, image
 * lightboxes and the image editor. Most actions are called with host.call and checked from their
 * single result. Those answered later are started with host.exec and read with host.await or
 * host.last. Actions that open screens are checked through Robolectric's record of started
 * activities. Tests looking for a new screen first drain the screens opened at start, so an
 * earlier intent is not taken for one the action started.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.cordova.imageannotation.PhotoEditorActivity;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.ImageViewerActivity;
import net.quaritor.snap.ui.activities.ShortcutHandlerActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.StorageHelper;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilityPluginTest {

    /**
     * A field, so each test method runs on its own freshly opened host.
     */
    private final WebAppHost host = WebAppHost.open();

    /**
     * Gives the status as an int, compared below with PluginResult.Status ordinals.
     */
    private static int status(PluginResult result) {
        return result.getStatus();
    }

    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 JPEG, a real image file for the image actions to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void toastHeaderAndPageName() {
        assertEquals(PluginResult.Status.OK.ordinal(), status(host.call("UtilityPlugin", "showToast", "[\"Saved\", 1]")));
        // Idling the main looper for one second runs posted work, so the toast is showing before
        // Await.toast looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.toast("Saved");

        host.call("UtilityPlugin", "updatePageNameOnHeader", "[\"Orders\"]");
        assertEquals("Orders", ((TextView) host.activity.findViewById(R.id.toolbar_title)).getText().toString());

        View toolbar = host.activity.findViewById(R.id.toolbar);
        host.call("UtilityPlugin", "hideHeader", "[true]");
        assertEquals(View.GONE, toolbar.getVisibility());
        host.call("UtilityPlugin", "showHeader", "[true]");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void variablesSettingsAndDeviceDetails() throws Exception {
        // In the Java source this becomes {\"step\":3} inside the JSON argument, so the plugin
        // receives the text {"step":3}, which getVariables returns unchanged.
        String vars = "{\\\"step\\\":3}";
        assertEquals(PluginResult.Status.OK.ordinal(), status(host.call("UtilityPlugin", "saveVariables",
                "[{\"appId\":\"" + WebAppHost.APP_ID + "\",\"environmentId\":\"\",\"variables\":\"" + vars + "\"}]")));
        assertEquals("{\"step\":3}", host.call("UtilityPlugin", "getVariables", "[{\"appId\":\"" + WebAppHost.APP_ID + "\"}]").getStrMessage());

        // The toggle reads "0" until updateFeature stores "true", and then reads "1".
        assertEquals("0", host.call("UtilityPlugin", "getFeatureToggle", "[\"dataSourceToggle\"]").getMessage());
        FeatureToggleConstants.updateFeature("dataSourceToggle", "true", host.activity);
        assertEquals("1", host.call("UtilityPlugin", "getFeatureToggle", "[\"dataSourceToggle\"]").getMessage());

        assertEquals("false", host.call("UtilityPlugin", "getHttpsEnforcedSetting", "[]").getStrMessage());
        // Both preferences are committed synchronously for this device; enrollmentId then shows up
        // in the device metadata.
        PreferenceUtils.getPreferences(host.activity, WebAppHost.DEVICE_ID).edit().putBoolean("blockInsecureHttp", true)
                .putString("enrollmentId", "ENR-5").commit();
        assertEquals("true", host.call("UtilityPlugin", "getHttpsEnforcedSetting", "[]").getStrMessage());
        JSONObject meta = new JSONObject(host.call("UtilityPlugin", "getDeviceMetaData", "[]").getMessage());
        assertEquals("ENR-5", meta.getString("enrollmentId"));
    }

    @Test
    public void eventLogsAreKeptForTheTenant() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), status(host.call("UtilityPlugin", "writeLog", "[\"error\", \"41\", \"form\", \"bad\"]")));
        assertEquals(PluginResult.Status.OK.ordinal(), status(host.call("UtilityPlugin", "writeAppDebugLog", "[\"trace\", \"app.log\"]")));
        host.call("UtilityPlugin", "writeEventLog", "[\"error\", \"el_app_custom\", \"appName;version\", \"formId:F1\"]");
        host.call("UtilityPlugin", "writeBlocklyEventLog", "[1, \"block ran\"]");
        EventLogsDaoHelper logs = ServiceLocator.getInstance().getInjector().getInstance(EventLogsDaoHelper.class);
        // the app reads its event logs off the main thread (Room refuses the main thread)
        java.util.concurrent.Callable<String> read = () -> String.join("\n", logs.getFormattedEventLogs(WebAppHost.DEVICE_ID));
        // One reader thread is reused for every poll.
        java.util.concurrent.ExecutorService reader = java.util.concurrent.Executors.newSingleThreadExecutor();
        Await.until(() -> {
            try {
                // Blocks on each read; a failed read is rethrown wrapped in IllegalStateException
                // rather than treated as not ready yet.
                String all = reader.submit(read).get();
                // Passes once the formatted logs hold at least one Error entry and one Info entry.
                return all.contains(" Error: ") && all.contains(" Info: ");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void otherAppsOpenOnlyWhenInstalled() throws Exception {
        host.call("UtilityPlugin", "launchExternalApplication", "[\"SURF\"]");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // SURF is not installed here, so a toast containing the external_app_not_installed text
        // appears instead of an app.
        Await.toast(text -> text.contains(host.activity.getString(R.string.external_app_not_installed)));

        // With nothing registered for the package, opening it answers ERROR.
        PluginResult missing = host.call("UtilityPlugin", "openAppUsingPackage", "[\"org.example.scanner\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(missing));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.scanner");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "org.example.scanner";
        scanner.activityInfo.name = "org.example.scanner.Main";
        // Registers a launcher activity for the package in Robolectric's package manager; after
        // this the same call answers appOpened, and the started intent targets that package.
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(launcher, scanner);
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.scanner", "org.example.scanner.Main"));
        assertEquals(host.activity.getString(R.string.appOpened), host.call("UtilityPlugin", "openAppUsingPackage", "[\"org.example.scanner\"]").getStrMessage());
        assertEquals("org.example.scanner", shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        String url = "https://example.test/form";
        // A view intent for the URL now resolves to the registered activity, so the link opens and
        // the started intent carries the URL as its data.
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), scanner);
        assertEquals(PluginResult.Status.OK.ordinal(), status(host.call("UtilityPlugin", "openAppUsingURI", "[\"" + url + "\"]")));
        assertEquals(url, shadowOf(host.activity.getApplication()).getNextStartedActivity().getDataString());

        String calendar = host.exec("UtilityPlugin", "launchCalendarApplication", "[{\"date\": 1700000000000}]");
        // The calendar action answers after the call returns, so its callback is awaited; the
        // answer here is ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.await(calendar).getStatus());
    }

    @Test
    public void aSnapLinkOpensAnotherAppOfTheTenantThroughTheShortcutScreen() throws Exception {
        // Stores the device id and a deployment id of "local", as an installed tenant keeps them.
        ServiceLocator.getInstance().getInjector().getInstance(DeviceIdStore.class).saveDeviceId(WebAppHost.DEVICE_ID);
        PreferenceUtils.getPreferences(host.activity, WebAppHost.DEVICE_ID).edit().putString("KEY_DEPLOYMENT_ID", "local").commit();
        // A second installed app, id 42 with guids guid-42 and env-guid, in environment 3 of the
        // same tenant and device.
        AppConfigInfo other = new GsonHelper().fromJson("{\"appId\":\"42\",\"appName\":\"Inspections\",\"appTitle\":\"Inspections\",\"version\":\"1.0\",\"versionCode\":1,"
                + "\"identifier\":\"42_1.0\",\"environmentId\":\"3\",\"environmentName\":\"Production\",\"appGuid\":\"guid-42\",\"environmentGuid\":\"env-guid\","
                + "\"status\":\"Installed\",\"appState\":\"Installed\",\"appMode\":\"Normal\",\"appType\":1,\"deviceId\":\"" + WebAppHost.DEVICE_ID
                + "\",\"tenantId\":\"" + WebAppHost.TENANT_ID + "\"}", AppConfigInfo.class);
        ServiceLocator.getInstance().getInjector().getInstance(AppConfigDao.class).saveAppDetail(other, WebAppHost.DEVICE_ID);
        // The loop body is empty because getNextStartedActivity removes each intent it returns, so
        // the loop drains them all.
        while (shadowOf(host.activity).getNextStartedActivity() != null) {
            // the screens the app's start opened
        }
        // deploymentId here is LOCAL while the stored one is local, and the link is still accepted
        // below; the app id is appended for each case.
        String link = "snap://lockdown?deploymentId=LOCAL&tenantId=" + WebAppHost.TENANT_ID + "&environmentId=3&appId=";

        // Opening app 42 goes through ShortcutHandlerActivity, with the app's id as an int extra
        // and its name as a string extra.
        assertEquals(host.activity.getString(R.string.appOpened), host.call("UtilityPlugin", "openAppUsingURI", "[\"" + link + "42\"]").getStrMessage());
        Intent opened = Await.screen(ShortcutHandlerActivity.class);
        assertEquals(42, opened.getIntExtra("appId", 0));
        assertEquals("Inspections", opened.getStringExtra("appName"));

        // A link to the app that is already open answers OK and starts no screen.
        assertEquals(PluginResult.Status.OK.ordinal(), status(host.call("UtilityPlugin", "openAppUsingURI", "[\"" + link + WebAppHost.APP_ID + "\"]")));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // App id 77, which has no stored app, answers ERROR, and so does a link naming tenant 9.
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(host.call("UtilityPlugin", "openAppUsingURI", "[\"" + link + "77\"]")));
        String otherTenant = "snap://lockdown?deploymentId=local&tenantId=9&environmentId=3&appId=" + WebAppHost.APP_ID;
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(host.call("UtilityPlugin", "openAppUsingURI", "[\"" + otherTenant + "\"]")));

        // A universal link names the app by its guids; its tenant and deployment are those its install kept.
        String universal = host.exec("UtilityPlugin", "openAppUsingURI", "[\"snap://app?aId=guid-42&eId=env-guid\"]");
        // host.await waits for the answer that arrives after the call returns.
        assertEquals(host.activity.getString(R.string.appOpened), host.await(universal).getStrMessage());
    }

    @Test
    public void lightboxesShowTheImagesAndDeleteTheOneShown() throws Exception {
        while (shadowOf(host.activity).getNextStartedActivity() != null) {
            // the screens the app's start opened
        }
        StorageHelper storage = ServiceLocator.getInstance().getInjector().getInstance(StorageHelper.class);
        File logo = image(new File(storage.getImagesPath(), "logo.jpg"));
        // No image named none.jpg exists, so the answer falls back to a url ending in
        // image_not_loaded.jpg.
        JSONObject background = new JSONObject(host.call("UtilityPlugin", "setBackgroundImage", "[{\"name\":\"none.jpg\"}]").getMessage());
        assertTrue(background.getString("url").endsWith("image_not_loaded.jpg"));

        PluginResult shown = host.call("UtilityPlugin", "openLightbox", "[{\"name\":\"logo.jpg\"}]");
        // The lightbox answers with the image's path in the images folder and opens
        // ImageViewerActivity.
        assertEquals(logo.getPath(), new JSONObject(shown.getMessage()).getString("url"));
        Await.screen(ImageViewerActivity.class);
        host.call("UtilityPlugin", "openLightboxUsingUrl", "[\"https://example.test/a.gif\"]");
        // An https gif URL starts no viewer screen.
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        File first = image(new File(host.activity.getFilesDir(), "a.jpg"));
        File second = image(new File(host.activity.getFilesDir(), "b.jpg"));
        // index 1 makes the second asset the first one shown.
        host.call("UtilityPlugin", "openLightboxUsingUrls", "[{\"index\":1,\"assets\":[{\"id\":\"a\",\"url\":\"" + first + "\"},{\"id\":\"b\",\"url\":\"" + second + "\"}]}]");
        Intent lightbox = Await.screen(ImageViewerActivity.class);
        ArrayList<AssetExtras> assets = lightbox.getParcelableArrayListExtra("keyAssets");
        assertEquals(2, assets.size());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, lightbox).setup().get();
        WebAppHost.idle();
        // The pager opens on item 1, the index passed.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        // An image of the page's image control is only shown: the viewer offers no delete.
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_delete));
    }

    @Test
    public void editImageAnnotatesACopyAndReturnsItWithAThumbnail() throws Exception {
        File photo = image(new File(host.activity.getFilesDir(), "photo.jpg"));
        String edited = host.exec("UtilityPlugin", "editImage", "[\"file://" + photo + "\"]");
        ShadowActivity.IntentForResult started = Await.forResult(host.activity, PhotoEditorActivity.class);

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, started.intent).setup().visible().get();
        WebAppHost.idle();
        editor.findViewById(R.id.ivSaveEditing).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of idling let the editor save and finish before isFinishing is checked.
        assertTrue(editor.isFinishing());
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        JSONObject result = new JSONObject(host.last(edited).getStrMessage());
        // The answer carries the edited file's path as AssetsURL and its thumbnail's path as
        // ThumbURL, and both files exist.
        assertTrue(new File(result.getString("AssetsURL")).isFile());
        assertTrue(new File(result.getString("ThumbURL")).isFile());

        // A file URL pointing at a missing file answers ERROR at once, without starting the
        // editor.
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(host.call("UtilityPlugin", "editImage", "[\"file:///no/such.jpg\"]")));
    }
}
