package net.quaritor.snap.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import net.quaritor.snap.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tenantserver.TenantServer;

import java.io.IOException;
import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Waits for what a test checks while the app's other work goes on: the shown dialog that holds the
 * views the test taps, the screen of the expected type, the toast with the expected text. What the
 * app shows or starts meanwhile (another dialog, another screen) is passed over, whatever its order.
 */
public final class Await {

    /** Ample for a shared, loaded machine; a test that passes does not wait it out. */
    public static final long TIMEOUT_MS = 60_000;

    private Await() {
    }

    /** Runs the main looper until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The tenant server stand-in on the port of the app's own deployment settings (res/values/deployment.xml),
     * once another run of the tests on this machine has let the port go.
     */
    public static TenantServer serverOnTheDeploymentPort() throws IOException {
        long end = System.currentTimeMillis() + 5 * TIMEOUT_MS;
        while (true) {
            try {
                return new TenantServer().start(TenantServer.DEFAULT_PORT);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                pause();
            }
        }
    }

    /** A dialog that holds the view. */
    public static Predicate<Dialog> with(int viewId) {
        return dialog -> dialog.findViewById(viewId) != null;
    }

    /** One of the app's dialogs (DialogHelper) with the title. */
    public static Predicate<Dialog> titled(String title) {
        return dialog -> dialog.findViewById(R.id.titleTxtVw) instanceof TextView
                && title.equals(((TextView) dialog.findViewById(R.id.titleTxtVw)).getText().toString());
    }

    /** The latest dialog shown and still showing that is the one wanted, or null. */
    public static Dialog shown(Predicate<Dialog> wanted) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && wanted.test(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits for the dialog wanted to show. */
    public static Dialog dialog(Predicate<Dialog> wanted) {
        Dialog[] found = new Dialog[1];
        until(() -> (found[0] = shown(wanted)) != null);
        return found[0];
    }

    /** A started screen of the type. */
    public static Predicate<Intent> of(Class<? extends Activity> type) {
        return intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The started activity wanted, taken off the list of those started (the others are passed), or null. */
    public static Intent next(Predicate<Intent> wanted) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (wanted.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the activity wanted to be started. */
    public static Intent started(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        until(() -> (found[0] = next(wanted)) != null);
        return found[0];
    }

    /** Waits for a screen of the type to be started. */
    public static Intent screen(Class<? extends Activity> type) {
        return started(of(type));
    }

    /** Waits for the activity to start a screen of the type for a result. */
    public static ShadowActivity.IntentForResult forResult(Activity activity, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        until(() -> {
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (of(type).test(started.intent)) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a toast with the text to have been shown. */
    public static void toast(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** Waits for a toast whose text is the one wanted to have been shown. */
    public static void toast(Predicate<String> wanted) {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .map(toast -> ReflectionHelpers.<String>getField(Shadow.extract(toast), "text"))
                .anyMatch(text -> text != null && wanted.test(text)));
    }
}
