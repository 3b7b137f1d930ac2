/*
 * The test keeps the tenant server up while startApp runs and stops it even when an assertion
 * fails. startApp follows the chain of started activities: each step builds the activity named by
 * the current intent, runs it to visible, lets the main looper settle, renders it with save and
 * takes the next intent the activity or application started. The chain ends when nothing was
 * started or after MAX_SCREENS screens, and the recorded simple names are checked at the end.
 */
package net.quaritor.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.quaritor.snap.testing.Await;

import org.junit.Test;
import tenantserver.TenantServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app the way Android does: the Application from the manifest, the activity of the
 * launcher intent, then each activity that the shown one starts, up to a few screens. Each screen is
 * saved as a PNG under target/screens/. The tenant server stand-in runs meanwhile on its port, where
 * the app's deployment settings point. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static final int MAX_SCREENS = 4;

    @Test
    public void startsFromTheLauncherAndReachesItsFirstScreen() throws Exception {
        // Sends the app's log output to the console.
        ShadowLog.stream = System.out;
        TenantServer server = Await.serverOnTheDeploymentPort();
        try {
            startApp();
        } finally {
            server.stop();
        }
    }

    private void startApp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The manifest's Application class must be the one instantiated.
        assertEquals("net.quaritor.snap.application.MADPApplication", application.getClass().getName());

        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", intent);
        List<String> shown = new ArrayList<>();
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            // asSubclass fails with ClassCastException if the started component is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            // Runs the main looper's pending work, such as messages posted during start-up, before
            // the screen is captured.
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            shown.add(type.getSimpleName());
            System.out.println("screen " + screen + ": " + type.getName());
            save(activity, screen);
            intent = shadowOf(activity).getNextStartedActivity();
            // Activities started through the application context are recorded on the application,
            // not on the activity.
            if (intent == null) {
                intent = shadowOf(application).getNextStartedActivity();
            }
        }
        assertEquals("SplashActivity", shown.get(0));
        // shown.size() > 1 is checked first so get(1) cannot fail when only the splash was shown.
        assertTrue("first screen after the splash: " + shown, shown.size() > 1
                && Arrays.asList("ReadMCConfigActivity", "WelcomeActivity", "LoginActivity").contains(shown.get(1)));
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is sized to a fixed 1080 by 1920 portrait frame, so every PNG has the
        // same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by screen index and activity, for example 0-SplashActivity.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
