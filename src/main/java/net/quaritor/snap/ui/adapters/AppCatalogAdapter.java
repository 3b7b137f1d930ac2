/*
 * Keeps its own copy of the AppStatus list: the constructor and setItems copy the given entries,
 * so later changes to the caller's list show only after setItems. getView reuses or inflates a
 * catalogue cell, then fills its title, logo, transparency and progress bar from the AppStatus at
 * that position. The logo comes from the file path StorageHelper builds from the app's device id,
 * numeric app id and environment id. A placeholder drawable is used when no file exists at that
 * path.
 */
package net.quaritor.snap.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.model.AppStatus;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;

/**
 * The app grid of one tenant's catalogue: each app's logo and title, dimmed while the app is
 * not ready, with its download progress while its package downloads.
 */
public class AppCatalogAdapter extends BaseAdapter {

    private final Context context;
    private final String tenantId;
    private final AppSharedPreferences appSharedPreferences;
    private final StorageHelper storageHelper;
    /**
     * Owned copy; setItems clears and refills it, then notifies so the grid redraws every cell.
     */
    private final List<AppStatus> items = new ArrayList<>();

    public AppCatalogAdapter(Context context, String tenantId, List<AppStatus> items, AppSharedPreferences appSharedPreferences) {
        this.context = context;
        this.tenantId = tenantId;
        this.appSharedPreferences = appSharedPreferences;
        this.storageHelper = new StorageHelper(context);
        this.items.addAll(items);
    }

    public void setItems(List<AppStatus> appStatuses) {
        items.clear();
        items.addAll(appStatuses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppStatus getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an app once setItems reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.catalogue_app_item, parent, false);
        AppStatus appStatus = getItem(position);
        // The title line below falls back to the app name when the app has no title.
        AppConfigInfo appConfigInfo = appStatus.getAppConfigInfo();
        ((TextView) view.findViewById(R.id.app_name)).setText(appConfigInfo.getAppTitle() != null
                ? appConfigInfo.getAppTitle() : appConfigInfo.getAppName());
        ImageView icon = view.findViewById(R.id.app_icon);
        // Integer.parseInt throws NumberFormatException if the app id is not a decimal integer, so
        // such an app makes getView fail.
        File logo = new File(storageHelper.getBigLogoPath(appConfigInfo.getDeviceId(),
                Integer.parseInt(appConfigInfo.getAppId()), appConfigInfo.getEnvironmentId()));
        if (logo.isFile()) {
            icon.setImageBitmap(BitmapFactory.decodeFile(logo.getPath()));
        } else {
            icon.setImageResource(R.drawable.catalogue_app_placeholder);
        }
        // Each field is set on every call because a reused convertView still carries the previous
        // app's bitmap, alpha and progress; an app that is not ready shows at 0.5 alpha.
        view.setAlpha(appStatus.isAppReady() ? 1f : 0.5f);
        ProgressBar progressBar = view.findViewById(R.id.app_download_progress);
        // The progress value is written even while the bar is hidden, so it is current when the
        // download shows it again.
        progressBar.setVisibility(appStatus.isAppInDownload() ? View.VISIBLE : View.GONE);
        progressBar.setProgress(appStatus.getDownloadProgress());
        return view;
    }
}
