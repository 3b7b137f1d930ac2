package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import announcement.Announcement;
import announcement.AnnouncementManager;
import dialogs.FormFieldKeys.AppFieldKey;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.cordova.imageannotation.PhotoEditorActivity;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.StorageHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed web app opened in AppActivity: its start page, the JS API its contract version gets
 * once the page has loaded, the JS bridge, and the toolbar (search, announcements, menu).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.RecordingWebView.class)
public class AppActivityTest {

    /** Keeps every URL the web view is asked to load (scripts are injected as javascript: URLs). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    private static List<String> loaded(WebAppHost host) {
        return ((RecordingWebView) org.robolectric.shadow.api.Shadow.extract(host.webView())).loaded;
    }

    @Test
    public void anInstalledAppOpensItsStartPageAndGetsTheJsApiOfItsContractVersion() {
        WebAppHost host = WebAppHost.open();
        assertFalse(host.activity.isFinishing());
        String url = shadowOf(host.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.contains("/" + WebAppHost.APP_ID + "/" + WebAppHost.ENVIRONMENT_ID + "/index.html?ts="));
        assertEquals(WebAppHost.APP_NAME, ((TextView) host.activity.findViewById(R.id.toolbar_title)).getText().toString());

        host.finishPageLoad();
        assertTrue(loaded(host).contains("javascript:performJSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v22/js/all_v22_min.js')"));

        // The page's script ends the splash through the JS bridge.
        Object bridge = shadowOf(host.webView()).getJavascriptInterface("JsToNativeInterface");
        ((JsToNativeInterface) bridge).nativeCallback();
        WebAppHost.idle();
        assertEquals(View.GONE, host.activity.findViewById(R.id.web_splash_progress_bar).getVisibility());
        assertEquals(1f, host.activity.findViewById(R.id.app_activity_content).getAlpha(), 0f);
    }

    @Test
    public void backTellsThePageAndAFinishedSyncRefreshesItsListViews() {
        WebAppHost host = shown(WebAppHost.open());
        host.finishPageLoad();
        tap(host.activity, host.activity.findViewById(R.id.back_button_container));
        assertTrue(loaded(host).contains("javascript:OnBackButtonEvent()"));

        // (the page may load other scripts meanwhile: the list views' reset is looked for among them)
        Intent syncEnd = new Intent("Sync_End").putExtra("appId", WebAppHost.APP_ID).putExtra("deviceId", WebAppHost.DEVICE_ID)
                .putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", WebAppHost.ENVIRONMENT_ID);
        String reset = "javascript:resetAllListView(" + WebAppHost.APP_ID + ")";
        loaded(host).clear();
        LocalBroadcastManager.getInstance(host.activity).sendBroadcast(new Intent(syncEnd).putExtra(AppFieldKey.PULL_COUNT.toString(), 0));
        WebAppHost.idle();
        assertFalse(loaded(host).contains(reset));
        LocalBroadcastManager.getInstance(host.activity).sendBroadcast(new Intent(syncEnd).putExtra(AppFieldKey.PULL_COUNT.toString(), 3));
        WebAppHost.idle();
        assertTrue(loaded(host).contains(reset));
    }

    @Test
    public void theServerPausingTheAppClosesItAndArchivingItsTenantReturnsToTheCatalogue() {
        WebAppHost host = WebAppHost.open();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(host.activity);
        broadcasts.sendBroadcast(new Intent("INTENT_TENANT_ARCHIVED").putExtra("deviceId", "device-other"));
        WebAppHost.idle();
        assertNull(Await.shown(Await.titled(host.activity.getString(R.string.tenant_archived))));

        broadcasts.sendBroadcast(new Intent("INTENT_TENANT_ARCHIVED").putExtra("deviceId", WebAppHost.DEVICE_ID));
        Await.dialog(Await.titled(host.activity.getString(R.string.tenant_archived))).findViewById(R.id.positiveBtn).performClick();
        Await.screen(CatalogueActivity.class);

        broadcasts.sendBroadcast(new Intent("UpdateAppState").putExtra(AppFieldKey.APP_ID.toString(), WebAppHost.APP_ID)
                .putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", WebAppHost.ENVIRONMENT_ID).putExtra("isSuccess", true)
                .putExtra("appStateResponse", "{\"Status\":\"Paused\"}"));
        WebAppHost.idle();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void aTappedImageOpensInTheViewerAtItsPlaceAndAnEditOpensTheEditor() {
        WebAppHost host = WebAppHost.open();
        JsToNativeInterface bridge = (JsToNativeInterface) shadowOf(host.webView()).getJavascriptInterface("JsToNativeInterface");
        String assets = "{\"assets\":[{\"assetId\":\"a1\",\"assetPath\":\"/data/a1.jpg\"},{\"assetId\":\"a2\",\"assetPath\":\"/data/a2.jpg\"}]}";
        bridge.parseAssets(assets, "a2");
        Intent viewer = Await.screen(ImageViewerActivityV2.class);
        assertEquals(1, viewer.getIntExtra("assetClickedIndex", -1));
        assertEquals(2, viewer.getParcelableArrayListExtra("keyAssets").size());

        bridge.parseAsset(assets, "a1");
        Intent editor = Await.forResult(host.activity, PhotoEditorActivity.class).intent;
        assertEquals("/data/a1.jpg", editor.getStringExtra("image_editor_input_file_path"));
    }

    @Test
    public void aServerPhotoThatCannotBeFetchedForAnEditLeavesTheAppOpen() throws Exception {
        WebAppHost host = WebAppHost.open();
        JsToNativeInterface bridge = (JsToNativeInterface) shadowOf(host.webView()).getJavascriptInterface("JsToNativeInterface");
        ServerSocket closed = new ServerSocket(0);
        closed.close(); // no server there: the photo cannot be fetched, as with no network
        String photo = "http://127.0.0.1:" + closed.getLocalPort() + "/files/a1.jpg";

        bridge.parseAsset("{\"assets\":[{\"assetId\":\"a1\",\"assetPath\":\"" + photo + "\"}]}", "a1");
        WebAppHost.idle();
        assertFalse(host.activity.isFinishing());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void olderContractVersionsGetTheirOwnInjector() {
        WebAppHost v12 = WebAppHost.open(12, 1);
        v12.finishPageLoad();
        assertTrue(loaded(v12).contains("javascript:performJSInjection('file:///android_asset/InjectModule/libs/SotiAgentJSAPI/v10/js/all_v10_min.js')"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolbarSearchSendsTheQueryToTheWebAppAndCancelClearsIt() throws Exception {
        WebAppHost host = shown(WebAppHost.open());
        String search = host.exec("SearchToolBarPlugin", "onSearchEvent", "[]");
        host.call("SearchToolBarPlugin", "showSearchIcon", "[{\"activeTabIndex\": 0}]");
        View searchButton = host.activity.findViewById(R.id.search_button_container);
        assertEquals(View.VISIBLE, searchButton.getVisibility());
        // On a phone a long page name keeps to one line, left of the buttons.
        host.call("UtilityPlugin", "updatePageNameOnHeader", "[\"Inspection of the northern region's pumping stations\"]");
        TextView title = host.activity.findViewById(R.id.toolbar_title);
        assertTrue(Touch.bounds(host.activity.getWindow(), title).right <= Touch.bounds(host.activity.getWindow(), searchButton).left);
        assertEquals(1, title.getLineCount());

        tap(host.activity, searchButton);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.app_activity_search_header_view).getVisibility());
        TextView query = host.activity.findViewById(R.id.etSearchText);
        query.setText("  pumps ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JSONObject sent = new JSONObject(host.last(search).getStrMessage());
        assertEquals("pumps", sent.getString("searchText"));
        assertTrue(sent.getBoolean("isSearchEnabled"));

        tap(host.activity, host.activity.findViewById(R.id.back_button_search_container));
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.app_activity_header_view).getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.app_activity_search_header_view).getVisibility());
        assertFalse(new JSONObject(host.last(search).getStrMessage()).getBoolean("isSearchEnabled"));
    }

    @Test
    public void theAnnouncementBadgeCountsUnreadAnnouncementsAndOpensThem() {
        WebAppHost host = shown(WebAppHost.open());
        View button = host.activity.findViewById(R.id.announcement_button_container);
        assertEquals(View.GONE, button.getVisibility());

        Announcement announcement = new GsonHelper().fromJson("{\"announcementId\":\"an-1\",\"appId\":\"" + WebAppHost.APP_ID
                + "\",\"environmentId\":\"" + WebAppHost.ENVIRONMENT_ID + "\",\"deviceId\":\"" + WebAppHost.DEVICE_ID
                + "\",\"type\":\"General\",\"title\":\"Shift change\",\"message\":\"From Monday\",\"modifiedTime\":\"2026-12-16T10:00:00Z\"}", Announcement.class);
        ServiceLocator.getInstance().getInjector().getInstance(AnnouncementManager.class).saveAnnouncement(announcement);
        LocalBroadcastManager.getInstance(host.activity).sendBroadcast(new Intent("announcementsUpdateBroadcast")
                .putExtra("deviceId", WebAppHost.DEVICE_ID).putExtra("appId", WebAppHost.APP_ID));
        WebAppHost.idle();

        assertEquals(View.VISIBLE, button.getVisibility());
        TextView badge = host.activity.findViewById(R.id.announcement_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        tap(host.activity, button);
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class, Await.screen(AnnouncementListActivity.class)).setup().get();
        ListView items = list.findViewById(R.id.announcement_list);
        assertEquals("Shift change", items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        Await.screen(AnnouncementDetailActivity.class);
        host.controller.pause().resume(); // back in the app: the listed announcement is read
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /** The app's screen shown, so that its toolbar and menu are tapped where they are seen. */
    private static WebAppHost shown(WebAppHost host) {
        host.controller.visible();
        return host;
    }

    private static void tap(android.app.Activity screen, View view) {
        Touch.tap(screen.getWindow(), view);
    }

    private static void tap(Dialog dialog, View view) {
        Touch.tap(dialog.getWindow(), view);
    }

    private static void tapInMenu(WebAppHost host, int item) {
        Dialog menu = openMenu(host);
        tap(menu, menu.findViewById(item));
    }

    /** The 3-dot menu that the tap opens (not another dialog the app shows meanwhile). */
    private static Dialog openMenu(WebAppHost host) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the button's double-tap guard
        tap(host.activity, host.activity.findViewById(R.id.three_dot_button_container));
        return Await.dialog(Await.with(R.id.exit_app_container));
    }

    @Test
    public void theMenuOfAStandardAppSyncsShowsEventLogsAndExits() throws Exception {
        WebAppHost host = shown(WebAppHost.open());
        Dialog menu = openMenu(host);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sync_container).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.logout_user_container).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.track_request).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.delete_record).getVisibility());

        tap(menu, menu.findViewById(R.id.sync_container));
        // The app's state is asked of the tenant's server first (here unreachable, so the installed app syncs).
        Await.toast(host.activity.getString(R.string.data_sync_started));
        assertFalse(menu.isShowing());

        tapInMenu(host, R.id.view_event_logs);
        Await.screen(EventLogsActivity.class);

        tapInMenu(host, R.id.exit_app_container);
        assertTrue(host.activity.isFinishing());
        Await.screen(CatalogueActivity.class);
    }

    @Test
    public void aWorkflowFormInEditOffersDeleteRecordAndTrackRequestToTheWebApp() {
        WebAppHost host = shown(WebAppHost.open());
        host.call("ApplicationContext", "setApplicationCurrentContextV1", new JSONArray().put("{\"appType\":2,\"displayTrackRequest\":true,"
                + "\"trackRequestLabel\":\"My requests\",\"formsState\":{\"f1\":{\"mode\":\"edit\",\"recordId\":\"r-9\"}},"
                + "\"navigationStack\":[{\"formDataGenyId\":\"g-1\"}]}").toString());
        List<String> selected = new ArrayList<>();
        host.activity.setAppMenuSelectionCallback((menuId, recordId) -> selected.add(menuId + ":" + recordId));

        Dialog menu = openMenu(host);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.track_request).getVisibility());
        assertEquals("My requests", ((TextView) menu.findViewById(R.id.track_request_label)).getText().toString());
        tap(menu, menu.findViewById(R.id.delete_record));
        tapInMenu(host, R.id.track_request);
        assertEquals(List.of("deleteRecord:r-9", "trackRequest:"), selected);
    }

    @Test
    public void anAppWithASplashScreenShowsItsSplashIconWhileItLoads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebAppHost.install(context, 22, 1);
        File folder = new File(ServiceLocator.getInstance().getInjector().getInstance(StorageHelper.class)
                .getAppEnvironmentDirectory(WebAppHost.DEVICE_ID, WebAppHost.APP_ID, WebAppHost.ENVIRONMENT_ID));
        File config = new File(folder, "appconfig.json");
        JSONObject details = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        details.put("splashAssets", new JSONObject("{\"splashScreens\":[{\"folder\":\"splash\",\"fileName\":\"bg.png\"}],"
                + "\"splashIcons\":[{\"folder\":\"splash\",\"fileName\":\"icon.png\"}]}"));
        Files.write(config.toPath(), details.toString().getBytes(StandardCharsets.UTF_8));
        // the package's splash folder with the screen-sized images the installer (SplashProcessor) leaves there
        new File(folder, "splash").mkdirs();
        for (String name : new String[]{"bg", "icon"}) {
            for (String orientation : new String[]{"_portrait", "_landscape"}) {
                Files.write(new File(folder, "splash/" + name + orientation + ".png").toPath(), new byte[]{1});
            }
        }
        Intent intent = ServiceLocator.getInstance().getInjector().getInstance(MultiAppsManager.class)
                .getLaunchIntent(WebAppHost.DEVICE_ID, WebAppHost.APP_ID, WebAppHost.ENVIRONMENT_ID, "APP_SOURCE_CATALOG", context);
        WebAppHost.online(context);
        WebAppHost.startWorkManager(context);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        WebAppHost.idle();

        assertFalse(activity.isFinishing());
        assertNotNull(((ImageView) activity.findViewById(R.id.backgroundimage)).getDrawable());
    }

    @Test
    public void anAppWhosePackageHasNoThemeStillGetsItsOwnScriptsOnceItsPageHasLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebAppHost.install(context, 22, 1);
        File config = new File(ServiceLocator.getInstance().getInjector().getInstance(StorageHelper.class)
                .getAppEnvironmentDirectory(WebAppHost.DEVICE_ID, WebAppHost.APP_ID, WebAppHost.ENVIRONMENT_ID), "appconfig.json");
        JSONObject details = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        details.remove("theme");
        details.put("assetFolder", new JSONArray("[{\"filePath\":\"js/app.js\",\"fileType\":\"js\"}]"));
        Files.write(config.toPath(), details.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = ServiceLocator.getInstance().getInjector().getInstance(MultiAppsManager.class)
                .getLaunchIntent(WebAppHost.DEVICE_ID, WebAppHost.APP_ID, WebAppHost.ENVIRONMENT_ID, "APP_SOURCE_CATALOG", context);
        WebAppHost.online(context);
        WebAppHost.startWorkManager(context);
        WebAppHost host = WebAppHost.of(Robolectric.buildActivity(AppActivity.class, intent).setup());
        WebAppHost.idle();

        host.finishPageLoad();
        assertTrue(loaded(host).toString(), loaded(host).stream()
                .anyMatch(url -> url.startsWith("javascript:performJSInjection('") && url.contains("js/app.js?ts=")));
    }
}
