package net.quaritor.snap.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.StorageHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A web app installed for a tenant and opened in AppActivity, the way a catalogue tile opens it
 * (MultiAppsManager's launch intent). The app's folder holds what the installer leaves there: its
 * details (appconfig.json), its start page (index.html) and list views; its row is in the tenant's app table.
 * Plugin actions run the way cordova.exec reaches them: the plugin that the running activity's
 * PluginManager holds under the service name (config.xml), the action name and JSON arguments
 * that a web app sends, and each result sent to the action's CallbackContext kept by callback id.
 */
public final class WebAppHost {

    public static final String DEVICE_ID = "device-web";
    public static final int TENANT_ID = 5;
    public static final int APP_ID = 41;
    public static final String ENVIRONMENT_ID = "3";
    public static final String APP_NAME = "Field Survey";

    public final ActivityController<AppActivity> controller;
    public final AppActivity activity;
    private final Map<String, List<PluginResult>> results = new LinkedHashMap<>();
    private int nextId;

    private WebAppHost(ActivityController<AppActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** An app that the test opened itself (from its launch intent). */
    public static WebAppHost of(ActivityController<AppActivity> controller) {
        return new WebAppHost(controller);
    }

    /** Installs the app (contract version 22) and opens it from the catalogue. */
    public static WebAppHost open() {
        return open(22, 1);
    }

    /** Installs the app built for the contract version, of the app type (1 standard, 2 workflow, 3 business), and opens it. */
    public static WebAppHost open(int contractVersion, int appType) {
        Context context = RuntimeEnvironment.getApplication();
        install(context, contractVersion, appType);
        Intent intent = ServiceLocator.getInstance().getInjector().getInstance(MultiAppsManager.class)
                .getLaunchIntent(DEVICE_ID, APP_ID, ENVIRONMENT_ID, "APP_SOURCE_CATALOG", context);
        online(context);
        // WorkManager's and Picasso's providers, which the manifest merged from their libraries starts.
        startWorkManager(context);
        Robolectric.setupContentProvider(PicassoProvider.class);
        WebAppHost host = new WebAppHost(Robolectric.buildActivity(AppActivity.class, intent).setup());
        idle();
        return host;
    }

    /**
     * The app's files in its folder and its row in the tenant's app table. The theme's colours are
     * read as AppConfigHandler hands them on: themeName as the toolbar's colour, primaryColor as the
     * status bar's.
     */
    public static void install(Context context, int contractVersion, int appType) {
        freshInjector(context);
        PreferenceUtils.getPreferences(context, DEVICE_ID).edit().putInt("tenantId", TENANT_ID).commit();
        StorageHelper storageHelper = ServiceLocator.getInstance().getInjector().getInstance(StorageHelper.class);
        String folder = storageHelper.getAppEnvironmentDirectory(DEVICE_ID, APP_ID, ENVIRONMENT_ID);
        write(new File(folder, "appconfig.json"), "{\"appId\":" + APP_ID + ",\"appName\":\"" + APP_NAME + "\",\"version\":\"1.0\","
                + "\"versionCode\":7,\"packageVersion\":" + contractVersion + ",\"appType\":" + appType + ",\"environmentId\":\""
                + ENVIRONMENT_ID + "\",\"syncSettings\":{},\"theme\":{\"themeName\":\"#0A6ED1\",\"primaryColor\":\"#08519C\",\"appAssets\":[]},"
                + "\"appDataList\":[{\"id\":\"ListView\",\"name\":\"listview.json\",\"version\":\"1.0\"}]}");
        write(new File(folder, "index.html"), "<html><body><div id=\"app\"></div></body></html>");
        // its list views (ListViewMetadataProvider): list-1 shows a form's "name" widget
        write(new File(folder, "1.0/listview.json"), "{\"list-1\":{\"widgets\":[{\"id\":\"name\",\"dataType\":\"Jtext\",\"binding\":\"{{name}}\",\"type\":\"text\"}]}}");
        AppConfigInfo info = new GsonHelper().fromJson("{\"appId\":\"" + APP_ID + "\",\"appName\":\"" + APP_NAME + "\",\"appTitle\":\""
                + APP_NAME + "\",\"version\":\"1.0\",\"versionCode\":7,\"identifier\":\"" + APP_ID + "_1.0\",\"environmentId\":\""
                + ENVIRONMENT_ID + "\",\"environmentName\":\"Production\",\"appGuid\":\"guid-" + APP_ID + "\",\"environmentGuid\":\"env-guid\",\"status\":\"Installed\","
                + "\"appState\":\"Installed\",\"appMode\":\"Normal\",\"appType\":" + appType + ",\"syncVersion\":\"1\",\"deviceId\":\"" + DEVICE_ID
                + "\",\"tenantId\":\"" + TENANT_ID + "\",\"headerEnabled\":true}", AppConfigInfo.class);
        try {
            ServiceLocator.getInstance().getInjector().getInstance(AppConfigDao.class).saveAppDetail(info, DEVICE_ID);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** WorkManager for this test's Application (the process keeps the first test's). */
    public static void startWorkManager(Context context) {
        try {
            Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            instance.setAccessible(true);
            WorkManagerImpl running = (WorkManagerImpl) instance.get(null);
            if (running == null || running.getApplicationContext() != context) {
                instance.set(null, null);
                WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device has a network with internet access. */
    public static void online(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The app's injector and local broadcasts for this test's Application (the process keeps the first test's). */
    public static void freshInjector(Context context) {
        try {
            Field instance = ServiceLocator.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null && ServiceLocator.getInstance().getInjector().getInstance(Context.class) != context) {
                instance.set(null, null);
            }
            // nor the local broadcasts, whose receivers are earlier tests' screens (an earlier test's
            // ShortcutHandlerActivity took CatalogueActivityTest's device-deleted broadcast), whoever made the injector
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            Field made = LocalBroadcastManager.class.getDeclaredField("mAppContext");
            made.setAccessible(true);
            if (broadcasts.get(null) != null && made.get(broadcasts.get(null)) != context) {
                broadcasts.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ServiceLocator.setContext(context);
    }

    private static void write(File file, String text) {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's web view as Cordova drives it. */
    public WebView webView() {
        return (WebView) activity.getCordovaWebView().getEngine().getView();
    }

    /** The web view tells its client that the start page has loaded, as a WebView does. */
    public void finishPageLoad() {
        WebView view = webView();
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** The activity that an action started for a result, or null. */
    public Intent startedForResult() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** The started activity finishes with the result code and data, and Android hands them back to the app. */
    public void finishStarted(Intent started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
    }

    /** The plugin that the activity's PluginManager holds under the service name. */
    public CordovaPlugin plugin(String service) {
        return activity.getCordovaWebView().getPluginManager().getPlugin(service);
    }

    /**
     * Runs service.action with the JSON arguments as PluginManager.exec runs it: a false return is
     * INVALID_ACTION, a JSONException is JSON_EXCEPTION. Returns the callback id.
     */
    public String exec(String service, String action, String jsonArgs) {
        final String callbackId = service + (nextId++);
        CallbackContext callbackContext = new CallbackContext(callbackId, activity.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                synchronized (results) {
                    results.computeIfAbsent(callbackId, k -> new ArrayList<>()).add(pluginResult);
                }
            }
        };
        CordovaPlugin plugin = plugin(service);
        if (plugin == null) {
            throw new IllegalArgumentException("no plugin registered as " + service);
        }
        try {
            if (!plugin.execute(action, jsonArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        return callbackId;
    }

    /** Runs the action, lets the main looper run, and returns its last result (null if none yet). */
    public PluginResult call(String service, String action, String jsonArgs) {
        String callbackId = exec(service, action, jsonArgs);
        idle();
        return last(callbackId);
    }

    /** The last result sent to the callback, or null. */
    public PluginResult last(String callbackId) {
        synchronized (results) {
            List<PluginResult> list = results.get(callbackId);
            return list == null ? null : list.get(list.size() - 1);
        }
    }

    /** Waits (bounded) for a background thread's result to the callback. */
    public PluginResult await(String callbackId) throws InterruptedException {
        for (long end = System.currentTimeMillis() + Await.TIMEOUT_MS; last(callbackId) == null && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return last(callbackId);
    }
}
