/*
 * Shows the welcome slides and moves to the login screen once an enrollment id is known or the
 * user swipes past the slides. If ManageConfigManager already has an id in onCreate, the redirect
 * happens at once. Otherwise a listener is installed and the config broadcast registered, and
 * onDestroy unregisters it. The pager adapter is rebuilt on each orientation change, and
 * lastPosition restores the page the user was on. The redirect stores "deviceOnboarding" as true,
 * which UriHandlerActivity reads to route later links to login.
 */
package net.quaritor.snap.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.enrollment.ManageConfigManager;
import net.quaritor.snap.module.enrollment.EnrollmentIdListener;
import net.quaritor.snap.module.enrollment.utils.AutoEnrollmentIntentUtils;
import net.quaritor.snap.ui.activities.base.BaseActivity;
import net.quaritor.snap.ui.adapters.WelcomeSlidePagerAdapter;
import net.quaritor.snap.ui.views.CirclePageIndicator;
import net.quaritor.snap.ui.views.CustomViewPager;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;

public class WelcomeActivity extends BaseActivity {

    @Inject
    private ManageConfigManager manageConfigManager;

    @Inject
    private AutoEnrollmentIntentUtils autoEnrollmentIntentUtils;

    private CustomViewPager viewPager;
    private CirclePageIndicator circlePageIndicator;
    private WelcomeSlidePagerAdapter welcomeSlidePagerAdapter;
    /**
     * Updated by the page-change listener and reapplied whenever setPagerAdapter rebuilds the
     * pager.
     */
    private int lastPosition = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebugLong("[WelcomeActivity][onDestroy] unregisterBroadcast func called..");
        // Pairs with registerBroadcast in registerBroadcastForConfig.
        manageConfigManager.unregisterBroadcast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        setContentView(R.layout.actvity_welcome_layout);
        handleActionBar();
        circlePageIndicator = findViewById(R.id.pagerIndicator);
        viewPager = findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPadding(0, 0, 0, 0);
        viewPager.setPageMargin(0);
        // The slides are chosen by the current orientation.
        setPagerAdapter(getResources().getConfiguration().orientation);
        String enrollmentId = manageConfigManager.getEnrollmentId();
        // A null id, or one that is blank after trimming (such as "  "), counts as missing, so the
        // activity waits for a config update.
        if (enrollmentId == null || enrollmentId.trim().isEmpty()) {
            Logger.logDebugLong("[WelcomeActivity][onCreate] enrollmentId is empty " +
                    "registering observer..");
            registerBroadcastForConfig();
        } else {
            Logger.logDebugLong("[WelcomeActivity][onCreate] enrollmentId is not empty" +
                    " || startEnrollmentProcess");
            // The pager is already set up, but the redirect finishes the activity at once.
            handleLoginRedirection();
        }
    }

    private void addViewPagerListeners() {
        // Swiping past the edge leads to login, the same as receiving an enrollment id.
        viewPager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOut() {
                handleLoginRedirection();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saves the selected page so a rebuild after rotation can return to it.
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void handleActionBar() {
        handleStatusBarInsetAndCustomColor(0, findViewById(R.id.root_layout_welcome_activity), findViewById(R.id.status_bar_view_welcome_activity));
    }

    /**
     * Marks the device as onboarding before opening login. The intent is reassigned because
     * prepareAutoEnrollmentIntent returns the intent to start, which carries any auto-enrollment
     * data it adds.
     */
    private void handleLoginRedirection() {
        PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(this), "deviceOnboarding", true);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent = autoEnrollmentIntentUtils.prepareAutoEnrollmentIntent(intent);
        startActivity(intent);
        this.finish();
    }

    private void registerBroadcastForConfig() {
        // The listener is set before the broadcast is registered, so an id reported right after
        // registration already has a handler.
        manageConfigManager.setEnrollmentIdListener(new EnrollmentIdListener() {
            @Override
            public void onEnrollmentIdChanged(String enrollmentId) {
                Logger.logDebugLong("[WelcomeActivity][onEnrollmentIdChanged] " +
                        "Observer enrollmentId: " + enrollmentId);
                handleLoginRedirection();
            }
        });
        manageConfigManager.registerBroadcast();
    }

    /**
     * Builds a fresh adapter for the given orientation mode and links the indicator to it. The
     * indicator is raised above the pager, then the saved page is restored.
     */
    private void setPagerAdapter(final int mode) {
        welcomeSlidePagerAdapter = new WelcomeSlidePagerAdapter(getSupportFragmentManager(), mode);
        viewPager.setAdapter(welcomeSlidePagerAdapter);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setVisibility(View.VISIBLE);
        circlePageIndicator.bringToFront();
        addViewPagerListeners();
        viewPager.setCurrentItem(lastPosition);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int orientation = newConfig.orientation;
        setPagerAdapter(orientation);
    }
}
