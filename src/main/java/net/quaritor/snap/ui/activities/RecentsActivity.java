/*
 * Shows the apps open for one device as swipeable cards in a ViewPager, from which the user can
 * reopen one, close one or all, or return to the catalogue. onCreate injects members, subscribes
 * to messages and reads the intent extras. onResume then either leaves when nothing is open or
 * builds the card list. initAppsList and initAppsListAfterKill both refetch the opened apps,
 * filter them to the visible ones, choose a selected card and rebuild the adapter through
 * setPagerAdapter. The selected session is shared by the page listener, both rebuild methods and
 * the recents button, and an "APP_KILLED" message triggers a rebuild while subscribed.
 */
package net.quaritor.snap.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.inject.Inject;

import java.util.List;

import app.lockdown.analysis.XTTriggerEventHelper;
import app.kiosk.AppType;
import messaging.Message2;
import messaging.MessageSubscriber;
import messaging.MessengerUtils;
import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.adapters.RecentAppListener;
import net.quaritor.snap.ui.adapters.RecentAppsAdapter;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.PreferenceUtils;
import app.session.SessionState;

public class RecentsActivity extends BaseActivity {

    @Inject
    private DeviceIdStore appConfig;

    @Inject
    private MessengerUtils messengerUtils;

    @Inject
    private MultiAppsManager multiAppsManager;

    @Inject
    private DialogFactory dialogHelper;

    private ViewPager appsViewPager;
    /**
     * Holds the visible subset of the opened apps, which is the same list given to the adapter,
     * and is replaced on every rebuild.
     */
    private List<SessionState> openedAppsAppMetadataList;
    /**
     * Stays null until a rebuild finds at least one visible app or a page is selected; the recents
     * button passes it to launchApp.
     */
    private SessionState currentlySelectedAppMetadata = null;

    private String deviceId;
    /**
     * Set to -1 when the intent has no "appId". onAppKilled compares it, together with
     * originEnvironmentId, to tell when the app this screen was opened from has been closed.
     */
    private int originAppId;
    private String originEnvironmentId;
    private boolean isLockdownInProgress;

    private String source;

    private MessageSubscriber messageSubscriber = new MessageSubscriber() {

        @Override
        public void onReceiveMessage(final Message2 message) {
            // The rebuild is posted to the UI thread because it replaces the ViewPager adapter;
            // other message types are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("APP_KILLED".equals(message.getType()) ) {
                        initAppsList();
                    }
                }
            });

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before subscribe, because messengerUtils is an injected field and
        // would otherwise still be null.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        messengerUtils.subscribe(messageSubscriber);
        setContentView(R.layout.layout_recents_activity);
        deviceId = getIntent().getStringExtra("deviceId");
        originAppId = getIntent().getIntExtra("appId", -1);
        originEnvironmentId = getIntent().getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID");
        source = getIntent().getStringExtra("INTENT_EXTRA_PARENT");
        isLockdownInProgress = getIntent().getBooleanExtra("INTENT_EXTRA_LOCKDOWN_IN_PROGRESS", false);
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messengerUtils.unsubscribe(messageSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the device and tenant are set again before the
        // opened apps are queried.
        appConfig.resetDeviceId(deviceId);
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId));

        // Leaving early avoids building a pager with no cards.
        if(multiAppsManager.getOpenedApps(deviceId).size()<1){
            closeAndNavigateToCatalog();
            return;
        }

        initAppsList();
    }

    private void initUI() {
        initViewPager();
        handleActionBar();

        findViewById(R.id.killAllImgview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationDialogToCloseAll();
            }
        });

        findViewById(R.id.plusImgvw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAndNavigateToCatalog();
            }
        });

        findViewById(R.id.recentsImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source comes from "INTENT_EXTRA_PARENT" and is matched ignoring case; a null
                // or any other value makes this button do nothing.
                if ("APP_SOURCE_CATALOG".equalsIgnoreCase(source)){
                    closeAndNavigateToCatalog();
               }else if ("APP_SOURCE_WITHIN_APP".equalsIgnoreCase(source)){
                    launchApp(currentlySelectedAppMetadata);
                }
            }
        });
    }

    private void initViewPager() {
        appsViewPager = (ViewPager) findViewById(R.id.appsViewPager);
        appsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                List<SessionState> appList = multiAppsManager.getVisibleApps(multiAppsManager.getOpenedApps(deviceId));
                // The position is checked against a freshly fetched list of the visible apps (the
                // pager's cards), so a page beyond its end leaves the selection unchanged.
                if (position < appList.size()){
                    currentlySelectedAppMetadata = appList.get(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private final RecentAppListener recentAppsViewClickListener = new RecentAppListener() {
        @Override
        public void onAppClicked(SessionState appSession) {
            launchApp(appSession);
        }

        @Override
        public void onAppKilled(SessionState appSession, int indexOfKilledApp) {
            AppConfigInfo appDetailsConfig = appSession.getAppConfig();
            // The application id is stored as a string, so a non-numeric value makes parseInt
            // throw NumberFormatException.
            int applicationId = Integer.parseInt(appDetailsConfig.getApplicationId());
            String containerName = appDetailsConfig.getEnvironmentId();
            multiAppsManager.closeApp(appDetailsConfig.getDeviceId(), applicationId, containerName);
            // The list is rebuilt first, so the pager is already current even when the screen
            // closes just after.
            initAppsListAfterKill(indexOfKilledApp);

            // The screen leaves when no opened apps remain, or when the closed app matches both
            // the origin app id and the origin environment id.
            if (multiAppsManager.getOpenedApps(deviceId).size() < 1 ||
                    (applicationId == originAppId && containerName.equals(originEnvironmentId))) {
                closeAndNavigateToCatalog();
            }
        }
    };

    private void launchApp(SessionState appSession) {
        AppConfigInfo appDetailsConfig = appSession.getAppConfig();
        // The lockdown event is fired before the launch is handed to the manager; finish then
        // removes this screen from the back stack.
        new XTTriggerEventHelper().triggerLockdownAppEvent(appDetailsConfig.getDeviceId(), AppType.SNAP.getAppTypeId(), appDetailsConfig.getAppName());
        multiAppsManager.launchApp(appDetailsConfig.getDeviceId(),
                Integer.parseInt(appDetailsConfig.getApplicationId()),
                appDetailsConfig.getEnvironmentId(), appSession.getParentSource(), this);
        finish();
    }

    private void setPagerAdapter(int index) {
        // Keeps up to three pages on each side of the current one attached, so neighbouring cards
        // stay laid out while peeking.
        appsViewPager.setOffscreenPageLimit(3);
        // A fresh adapter is built on each rebuild instead of notifying the old one, and
        // setCurrentItem afterwards places the chosen card.
        RecentAppsAdapter adapter = new RecentAppsAdapter(this, openedAppsAppMetadataList, recentAppsViewClickListener,
                this, storageHelper);
        appsViewPager.setAdapter(adapter);
        appsViewPager.setCurrentItem(index);

        int deviceWidth = calculatePagerMargin();
        int image_margin = dpToPixel(getApplicationContext(), 12);
        // The page margin is negative, so neighbouring pages overlap into view. Example: a 1080 px
        // wide portrait screen gives 417 from calculatePagerMargin, and 12 dp at density 2.75 is
        // 33 px, so the margin is -384.
        int view_margin = -(deviceWidth - image_margin);
        appsViewPager.setPageMargin(view_margin);
    }

    /**
     * Returns a pixel overlap, not a width. Example in portrait at width 1080: card = 756 + 6 =
     * 762, and 762 * 0.74 truncates to 563. (762 - 563) / 2 = 99, and 1080 - 762 = 318, so the
     * result is 417.
     */
    private int calculatePagerMargin() {
        int width;
        // Before API 30 the deprecated Display metrics are used. From API 30 on, the window bounds
        // minus the navigation bar and display cutout insets give the same width.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);

            width = displayMetrics.widthPixels;
        } else{
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            // Legacy size that Display#getSize reports
            final Rect bounds = windowMetrics.getBounds();
            final Size legacySize = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);

            width = legacySize.getWidth();
        }
        // The card takes 70% of the width, plus a fixed pixel allowance that is larger in
        // landscape (86) than in portrait (6).
        int card_width = (int) (width * 0.7);
        int configuration = getApplicationContext().getResources().getConfiguration().orientation;
        if (configuration == Configuration.ORIENTATION_PORTRAIT) {
            card_width = card_width + 6;
        } else {
            card_width = card_width + 86;
        }

        return (width - card_width) + ((card_width - (int) (card_width * 0.74f)) / 2);
    }

    public static int dpToPixel(Context context, int dp) {
        float den = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 12 dp at density 2.625 gives
        // 31.5 + 0.5 = 32.
        return (int) (dp * den + 0.5);
    }

    private void handleActionBar() {
        handleStatusBarInsetAndCustomColor(0, findViewById(R.id.root_layout_recent_activity), findViewById(R.id.status_bar_view_recent_activity));
    }

    private void showConfirmationDialogToCloseAll() {
        // Runs only when the discard button is tapped; it closes every app of this device and then
        // leaves the screen.
        View.OnClickListener clickListener = view -> {
          multiAppsManager.closeAllApps(deviceId);
          closeAndNavigateToCatalog();
        };
        // The bold markup is passed in as a format argument and becomes styled text only when
        // HtmlCompat parses the whole string.
        String bodyText = getString(R.string.dialog_close_app_body, "<b>unsaved data</b>");
        Spanned spanned = HtmlCompat.fromHtml(bodyText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        // The stay button is given no click listener, and only the discard button is given
        // clickListener.
        dialogHelper.showType1SpannedDialog(RecentsActivity.this, R.drawable.ic_warning, getString(R.string.dialog_close_app_title),
                spanned, getString(R.string.dialog_btn_stay), 0, null, R.drawable.dialog_ok_bg,
                getString(R.string.dialog_btn_discard), R.color.white, clickListener, R.drawable.dialog_red_bg);
    }

    private void closeAndNavigateToCatalog() {
        // During lockdown, or when lockdown is enabled for the device, the screen only finishes
        // and sends the task to the back instead of opening the catalogue.
        if (isLockdownInProgress || appSharedPreferences.isAppLockdownEnabled(deviceId)) {
            finish();
            moveTaskToBack(true);
        } else {
            // The preference is written before the catalogue starts, so it is already set when
            // CatalogueActivity is created.
            PreferenceUtils.getPreferences(RecentsActivity.this).edit().putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", true).apply();
            Intent intent  = new Intent(this, CatalogueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public void initAppsList() {
        openedAppsAppMetadataList = multiAppsManager.getOpenedApps(deviceId);
        int pagerViewIndex =0;
        // Only visible apps become cards, and the last one is selected by default. With three
        // visible apps, index 2 is shown. An empty list keeps index 0 and the previous selection.
        openedAppsAppMetadataList = multiAppsManager.getVisibleApps(openedAppsAppMetadataList);
        if (openedAppsAppMetadataList.size() > 0) {
            pagerViewIndex = openedAppsAppMetadataList.size() - 1;
            currentlySelectedAppMetadata = openedAppsAppMetadataList.get(pagerViewIndex); //by default show the last opened app
        }

        setPagerAdapter(pagerViewIndex);
    }

    public void initAppsListAfterKill(int indexOfKilledApp) {
        openedAppsAppMetadataList = multiAppsManager.getOpenedApps(deviceId);
        int viewPosition=0;
        openedAppsAppMetadataList = multiAppsManager.getVisibleApps(openedAppsAppMetadataList);
        // After a close, the card before the closed one is selected, and closing the first card
        // selects the new first card. Example: closing index 2 out of three selects index 1 of the
        // remaining two.
        if (!(openedAppsAppMetadataList.size() <= 0)) {
            if (indexOfKilledApp > 0) {
                viewPosition = indexOfKilledApp - 1;
            }
            currentlySelectedAppMetadata = openedAppsAppMetadataList.get(viewPosition);
        }

        setPagerAdapter(viewPosition);
    }
}
