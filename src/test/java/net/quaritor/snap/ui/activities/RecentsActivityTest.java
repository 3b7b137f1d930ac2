package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.quaritor.snap.R;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.ui.adapters.RecentAppListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import app.session.SessionState;
import tenantserver.TenantServer;

/** Recent apps: the opened apps' cards with their icons, relaunching one, closing one and closing all. */
@RunWith(RobolectricTestRunner.class)
public class RecentsActivityTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = new TenantServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void relaunchesClosesOneAndClosesAllOpenedApps() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.publish(server, "Acme", 8, "3", "Orders", "1", "<html>orders</html>");
        TenantApps.sync(deviceId);
        MultiAppsManager apps = TenantApps.get(MultiAppsManager.class);
        AppActivity stock = open(apps, deviceId, 7);
        open(apps, deviceId, 8);
        assertEquals(2, apps.getOpenedApps(deviceId).size());

        MultiAppsFileUtils.openRecents(stock, deviceId, "APP_SOURCE_CATALOG", 7, "3", false);
        Intent recentsIntent = Await.screen(RecentsActivity.class);
        RecentsActivity recents = Robolectric.buildActivity(RecentsActivity.class, recentsIntent).setup().get();
        ViewPager cards = recents.findViewById(R.id.appsViewPager);
        assertEquals(2, cards.getAdapter().getCount());
        // as a phone lays the screen out, each card shows its app's icon (the icon's colour in its middle);
        // Picasso hands its images on after a delay, so the clock runs meanwhile (TenantLogin.waitUntil)
        Touch.layOut(recents.getWindow());
        TenantLogin.waitUntil(() -> cards.getChildCount() == 2 && showsItsAppsIcon(cards.getChildAt(0)) && showsItsAppsIcon(cards.getChildAt(1)));

        // A card's tap relaunches its app, a swipe closes it (RecentAppsAdapter's listener).
        Field field = RecentsActivity.class.getDeclaredField("recentAppsViewClickListener");
        field.setAccessible(true);
        RecentAppListener cardListener = (RecentAppListener) field.get(recents);
        SessionState orders = apps.getOpenedApps(deviceId).stream()
                .filter(s -> "8".equals(s.getAppConfig().getAppId())).findFirst().get();
        cardListener.onAppClicked(orders);
        Await.screen(AppActivity.class);
        assertTrue(recents.isFinishing());

        recents = Robolectric.buildActivity(RecentsActivity.class, recentsIntent).setup().get();
        cardListener = (RecentAppListener) field.get(recents);
        cardListener.onAppKilled(orders, 1);
        assertEquals(1, apps.getOpenedApps(deviceId).size());
        assertEquals("7", apps.getOpenedApps(deviceId).get(0).getAppConfig().getAppId());

        recents.findViewById(R.id.killAllImgview).performClick();
        Await.dialog(Await.titled(recents.getString(R.string.dialog_close_app_title))).findViewById(R.id.negativeBtn).performClick();
        assertEquals(0, apps.getOpenedApps(deviceId).size());
        assertTrue(recents.isFinishing());
    }

    @Test
    public void recentsButtonLaunchesTheAppOfTheSwipedToCardWhenAnOpenedAppIsNotVisible() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.publish(server, "Acme", 8, "3", "Orders", "1", "<html>orders</html>");
        TenantApps.publish(server, "Acme", 9, "3", "Returns", "1", "<html>returns</html>");
        TenantApps.sync(deviceId);
        MultiAppsManager apps = TenantApps.get(MultiAppsManager.class);
        AppActivity stock = open(apps, deviceId, 7);
        open(apps, deviceId, 8);
        AppActivity returns = open(apps, deviceId, 9);
        // Stock finishes itself while its session is still listed, so it gets no card.
        stock.finish();

        returns.findViewById(R.id.recents_button_container).performClick();
        RecentsActivity recents = Robolectric.buildActivity(RecentsActivity.class, Await.screen(RecentsActivity.class)).setup().get();
        ViewPager cards = recents.findViewById(R.id.appsViewPager);
        assertEquals(2, cards.getAdapter().getCount());
        cards.setCurrentItem(0);
        recents.findViewById(R.id.recentsImgView).performClick();
        assertEquals(8, Await.screen(AppActivity.class).getIntExtra("appId", -1));
    }

    private static boolean showsItsAppsIcon(View card) {
        int appId = "Stock".contentEquals(((TextView) card.findViewById(R.id.appNameTextView)).getText()) ? 7 : 8;
        Drawable icon = ((ImageView) card.findViewById(R.id.appIcon_imgvw)).getDrawable();
        Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
        return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == TenantApps.iconColour(appId);
    }

    private static AppActivity open(MultiAppsManager apps, String deviceId, int appId) {
        Intent launch = apps.getLaunchIntent(deviceId, appId, "3", "APP_SOURCE_CATALOG", RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(AppActivity.class, launch).setup().get();
    }
}
