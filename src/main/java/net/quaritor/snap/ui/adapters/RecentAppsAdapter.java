/*
 * Builds the pages of a ViewPager from a list of SessionState objects. Each page shows a
 * screenshot sized to 60% of the window width and 68% of its height, plus the app icon, the app
 * name and an optional environment name. A SwipeDismissTouchListener on each page reports a tap to
 * onAppClicked and a completed swipe-dismiss to onAppKilled. updateApps replaces the list, and
 * because getItemPosition returns POSITION_NONE, every page is rebuilt.
 */
package net.quaritor.snap.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.session.SessionState;
import net.quaritor.snap.R;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import net.quaritor.snap.ui.activities.RecentsActivity;
import net.quaritor.snap.utils.StorageHelper;

public class RecentAppsAdapter extends PagerAdapter {
    private final Context context;
    private final RecentsActivity activity;
    private final StorageHelper storageHelper;
    /**
     * The adapter keeps its own list and copies the caller's entries into it, so later changes to
     * the caller's list show only after updateApps.
     */
    private final List<SessionState> appMetadataList = new ArrayList<>();
    private final RecentAppListener recentAppListener;

    public RecentAppsAdapter(final Context context, final List<SessionState> apps, final RecentAppListener recentAppListener, final RecentsActivity activity, final StorageHelper storageHelper) {
        appMetadataList.addAll(apps);
        this.recentAppListener = recentAppListener;
        this.context = context;
        this.activity = activity;
        this.storageHelper = storageHelper;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return appMetadataList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final SessionState sessionState = appMetadataList.get(position);
        // No parent is passed to inflate; the view is attached to the container only at the end of
        // this method.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_recent_app_fragment, null);
        final ImageView imvwAppSnapshot = view.findViewById(R.id.appSnapshotImgView);
        // Before API 30, the size comes from the full display metrics and insets are not removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            imvwAppSnapshot.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.6f);
            imvwAppSnapshot.getLayoutParams().height = (int) (displayMetrics.heightPixels * 0.68f);
        } else {
            final WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Navigation-bar and cutout insets are taken even while hidden, so the size does not
            // change when the bars show or hide. Example: 1080x2400 bounds with a 126 px bottom
            // bar gives 1080x2274, and the snapshot becomes 648x1546.
            final Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            final int insetsWidth = insets.right + insets.left;
            final int insetsHeight = insets.top + insets.bottom;
            Rect bounds = windowMetrics.getBounds();
            Size size = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
            imvwAppSnapshot.getLayoutParams().width = (int) (size.getWidth() * 0.6f);
            imvwAppSnapshot.getLayoutParams().height = (int) (size.getHeight() * 0.68f);
        }
        File file;
        // The landscape screenshot is used exactly when "orientation is landscape" differs from
        // isPortrait(). Otherwise the portrait screenshot is used.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sessionState.isPortrait()) {
                file = sessionState.getLandscapeScreenshot();
            } else {
                file = sessionState.getPortraitScreenshot();
            }
        } else {
            if (sessionState.isPortrait()) {
                file = sessionState.getPortraitScreenshot();
            } else {
                file = sessionState.getLandscapeScreenshot();
            }
        }
        AppConfigInfo appConfigInfo = sessionState.getAppConfig();
        ImageView imageView = view.findViewById(R.id.appIcon_imgvw);
        TextView environmentName = view.findViewById(R.id.envNameTxtView);
        TextView appName = view.findViewById(R.id.appNameTextView);
        // Picasso loads asynchronously, so the icon may appear after the page is shown.
        Picasso.get().load(resolveIconFile(appConfigInfo)).into(imageView);
        appName.setText(appConfigInfo.getAppName());
        // A null or empty environment name hides the label with GONE, so it takes up no space.
        if (appConfigInfo.getEnvironmentName() != null && !appConfigInfo.getEnvironmentName().isEmpty())
        {
            environmentName.setText(appConfigInfo.getEnvironmentName());
            environmentName.setVisibility(View.VISIBLE);
        } else {
            environmentName.setVisibility(View.GONE);
        }
        // With no screenshot file, the image view keeps whatever the layout gives it.
        if (file != null && file.exists()) {
            Picasso.get().load(file).into(imvwAppSnapshot);
        }
        view.setOnTouchListener(new SwipeDismissTouchListener(view, null, new SwipeDismissTouchListener.Callback() {
            @Override
            public void onOpen() {
                recentAppListener.onAppClicked(sessionState);
            }

            @Override
            public void onDismiss(final View view, final Object token) {
                // This position is the one captured when the page was built. updateApps rebuilds
                // every page, so a later rebuild picks up new positions.
                recentAppListener.onAppKilled(sessionState, position);
            }

            @Override
            public void onSwipeStateChanged(final boolean state) {
                return;
            }

            @Override
            public boolean canSwipe(final Object token) {
                return true;
            }
        }));
        container.addView(view);
        return view;
    }

    /**
     * Returns the icon path from MultiAppsFileUtils.getAppFile. If nothing is there yet, it first
     * copies the app's stored file there. The same File is returned either way, so the copy must
     * finish before Picasso reads it. A non-numeric environment id makes parseInt throw.
     */
    private File resolveIconFile(final AppConfigInfo appConfigInfo) {
        final File file = MultiAppsFileUtils.getAppFile(storageHelper, appConfigInfo.getAppId(), Integer.parseInt(appConfigInfo.getEnvironmentId()),
                appConfigInfo.getTenantId());
        // Icon not in place yet: copy it from the app's stored file
        if (!file.exists()) {
            // The source path is built from the app id, the numeric environment id, the tenant id,
            // the file name and the extension.
            File appFile = new File(storageHelper
                    .getAppFilePath(appConfigInfo.getAppId(), Integer.parseInt(appConfigInfo.getEnvironmentId()),
                            appConfigInfo.getTenantId(), appConfigInfo.getFileName(),
                            appConfigInfo.getFileExtension()));
            MultiAppsFileUtils.copyAppFile(storageHelper, activity, appConfigInfo.getAppId(), Integer.parseInt(appConfigInfo.getEnvironmentId()),
                    appConfigInfo.getTenantId(), appFile);
        }
        return file;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {
        return POSITION_NONE;
    }

    /**
     * getItemPosition returns POSITION_NONE, so pages already instantiated are rebuilt from the
     * new list.
     */
    public void updateApps(final List<SessionState> apps) {
        appMetadataList.clear();
        appMetadataList.addAll(apps);
        // Pages that are currently instantiated are rebuilt on the next layout.
        notifyDataSetChanged();
    }
}
