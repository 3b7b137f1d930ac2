package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.tokenmanager.TokenCallback;
import net.quaritor.snap.module.tokenmanager.UpdateDeviceAccessTokenHelper;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.SnapUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/**
 * Test support for the enrolment and login jobs: the tenant server stand-in on a free port, known
 * to the app as its deployment (as the deployment look-up stores it), and the app's injector,
 * WorkManager and task groups made for this test's Application.
 */
public final class TenantLogin {

    private TenantLogin() {
    }

    public static TenantServer startServer() throws Exception {
        TenantServer server = new TenantServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        EnrolledTenant.injector();
        CryptoUtils.storeKey(CryptoUtils.generateKey(), context); // as the splash screen does on the first start
        reset(WorkManagerImpl.class, "sDefaultInstance", null);
        ((Map<?, ?>) field(TaskGroupRegistry.class, "taskGroups").get(TaskGroupRegistry.INSTANCE)).clear();
        // The version the build stamps into the package ("<version> Build <n>"); the manifest has none.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0.0 Build 1";
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        EnrollmentConfig deployment = new EnrollmentConfig();
        deployment.setDeploymentId(Tenants.DEPLOYMENT_ID);
        deployment.setAuthUrl(server.baseUrl().replaceAll("/$", ""));
        deployment.setEnrollmentUrl(server.baseUrl().replaceAll("/$", ""));
        SnapUtils.saveDeploymentDetails(context, new GsonHelper(), Collections.singletonList(deployment));
        return server;
    }

    /** Enrols this device with the enrolment id as the user does on the login screen; the new tenant's device id. */
    public static String enrol(String enrolmentId) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText(enrolmentId);
        activity.findViewById(R.id.layout_continue_Button).performClick();
        waitForScreen(activity, CatalogueActivity.class);
        return get(DeviceIdStore.class).getStoredDeviceId();
    }

    /** Enrols this device for a user with their password, as on the login screen's password step. */
    public static String enrolUser(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user_name)).setText(user);
        activity.findViewById(R.id.layout_continue_Button).performClick();
        waitUntil(() -> activity.findViewById(R.id.input_password) != null);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        waitForScreen(activity, CatalogueActivity.class);
        return get(DeviceIdStore.class).getStoredDeviceId();
    }

    /** Renews the device's access token as the app does when a request meets an expired one, and waits until it is renewed. */
    public static void renewToken(String deviceId) throws Exception {
        NetworkRequestReferer referer = new NetworkRequestReferer();
        referer.setRequest(new NetworkRequest());
        referer.getNetworkRequest().setDeviceId(deviceId);
        AtomicBoolean renewed = new AtomicBoolean();
        get(UpdateDeviceAccessTokenHelper.class).refreshToken(referer, new TokenCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {
                renewed.set(true);
            }

            @Override
            public void onError(int error) {
            }
        });
        waitUntil(renewed::get);
    }

    /** Idles the main looper while the app's workers talk to the server, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + Await.TIMEOUT_MS; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The name of the next screen of the given type the app starts, waiting for it; others started before it are passed. */
    public static Intent waitForScreen(Activity activity, Class<? extends Activity> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }

    /** Taps the digits of the PIN on the screen's keypad. */
    public static void enterPin(Activity screen, String pin) {
        View keypad = screen.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The identity-provider sign-in as IDPLoginActivity runs it, the user posting the provider's form. */
    public static void signInAtTheProvider(String deviceId, String user, String password) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IDPLoginActivity.class).putExtra("deviceId", deviceId)
                .putExtra("appId", 7).putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", "env7")
                .putExtra("INTENT_EXTRA_PARENT", "APP_SOURCE_WITHIN_BUSINESS_APP");
        IDPLoginActivity activity = Robolectric.buildActivity(IDPLoginActivity.class, start).setup().get();
        WebView page = activity.findViewById(R.id.loginWebView);
        shadowOf(page).getWebViewClient().onPageStarted(page, signIn(shadowOf(page).getLastLoadedUrl(), user, password), null);
        waitUntil(activity::isFinishing);
    }

    /** What the user does on the provider's page: posts the sign-in form; the page it redirects to. */
    public static String signIn(String loginUrl, String user, String password) throws Exception {
        String challenge = Uri.parse(loginUrl).getQueryParameter("codeChallenge");
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password + "&codeChallenge="
                    + URLEncoder.encode(challenge, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    public static <T> T get(Class<T> type) {
        return ServiceLocator.getInstance().getInjector().getInstance(type);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
