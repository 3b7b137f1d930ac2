/*
 * Shows DeviceLogin tenants in a RecyclerView from a private copy of the list. Each row shows the
 * tenant name, a circular icon from the login's path or a default resource, an archived label, a
 * delete button hidden for locked tenants, and a drag handle. Pressing the delete button passes
 * the login to onTenantSelected only when the network is available, and otherwise shows a toast.
 * Touching the handle asks the listener to start a drag. Moves come back through onItemMove, which
 * reorders the list, stores every login's index in the login objects and in AppSharedPreferences,
 * and sets a reorder flag in shared preferences.
 */
package net.quaritor.snap.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import preferences.AppSharedPreferences;
import registration.DeviceRegistrationManager;
import login.DeviceLogin;
import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.UiHelper;

@SuppressLint("ClickableViewAccessibility")
public class TenantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    private final TenantItemListener itemListener;
    /**
     * A copy of the caller's list. updateLogins replaces its contents and saveOrder rewrites the
     * positions inside it.
     */
    private List<DeviceLogin> logins;
    private final UiHelper uiHelper;
    private final Context context;
    private final LayoutInflater inflater;
    private final GlobalSettingsManager globalSettings;
    private final DeviceIdStore appConfig;
    private final AppSharedPreferences appSharedPreferences;
    /**
     * Every row uses this single view type, so every holder is a TenantViewHolder.
     */
    private final int itemViewType = 0;
    private final DeviceRegistrationManager deviceRegistrationManager;

    public TenantListAdapter(final List<DeviceLogin> deviceLogins, final Context context, final UiHelper uiHelper,
                             TenantItemListener tenantItemListener, final GlobalSettingsManager globalSettings,
                             final DeviceIdStore appConfig, final AppSharedPreferences appSharedPreferences,
                             final DeviceRegistrationManager deviceRegistrationManager) {
        this.uiHelper = uiHelper;
        itemListener = tenantItemListener;
        this.context = context;
        this.globalSettings = globalSettings;
        this.appConfig = appConfig;
        this.appSharedPreferences = appSharedPreferences;
        this.deviceRegistrationManager = deviceRegistrationManager;
        logins = new ArrayList<>();
        logins.addAll(deviceLogins);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for correct layout params but not attached, because
        // RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.layout_tenantlist_item, viewGroup, false);
        return new TenantViewHolder(view);
    }

    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        // Adjacent swaps shift the rows in between by one. For [A,B,C,D] from 0 to 2: swapping 0,1
        // gives [B,A,C,D], then swapping 1,2 gives [B,C,A,D]. Equal positions swap nothing but
        // still save and notify.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(logins, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(logins, i, i - 1);
            }
        }
        // The whole order is saved on every single-step move, before the RecyclerView is notified.
        saveOrder(logins);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Assigns indices 0..n-1 first, so the saved positions are contiguous. They are keyed by
     * device id, so logins sharing an id overwrite each other's entry. commit writes the reorder
     * flag synchronously.
     */
    private void saveOrder(final List<DeviceLogin> deviceLoginList) {
        for (int index = 0; index < deviceLoginList.size(); index++) {
            deviceLoginList.get(index).setPosition(index);
        }
        for (final DeviceLogin deviceLogin : deviceLoginList) {
            appSharedPreferences.saveTenantPosition(deviceLogin.getDeviceId(), deviceLogin.getPosition());
        }
        SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);
        sharedPreferences.edit().putBoolean("KEY_REORDER_DEVICE_CONTAINERS", true).commit();
    }

    @Override
    public int getItemCount() {
        return logins.size();
    }

    @Override
    public int getItemViewType(int position) {

        return itemViewType;
    }

    /**
     * Replaces the rows without notifying the RecyclerView, so the caller must trigger a refresh.
     */
    public void updateLogins(final List<DeviceLogin> deviceLogins) {
        logins.clear();
        logins.addAll(deviceLogins);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final DeviceLogin login = logins.get(i);
        // The cast holds because onCreateViewHolder only creates TenantViewHolder.
        final TenantViewHolder holder = (TenantViewHolder) viewHolder;
        holder.nameView.setText(login.getTenantName());
        boolean isTenantLocked = appSharedPreferences.isTenantLocked(login.getDeviceId());
        // Locked tenants get no delete button on their row.
        holder.deleteButton.setVisibility(isTenantLocked ? View.GONE : View.VISIBLE);
        RoundedBitmapDrawable drawable;
        Bitmap defaultImg;
        if (login.getTenantIconPath() != null && !login.getTenantIconPath().isEmpty()) {
            // This factory overload decodes the bitmap from the file path.
            drawable = RoundedBitmapDrawableFactory.create(context.getResources(), login.getTenantIconPath());
        } else {
            defaultImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_tenant_icon);
            drawable = RoundedBitmapDrawableFactory.create(context.getResources(), defaultImg);
        }
        drawable.setCircular(true);
        holder.iconView.setBackground(drawable);
        // Recreated on each bind so it captures the login currently bound to this row.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The network is checked at click time, not at bind time.
                if (globalSettings.isNetworkAvailable()) {
                    itemListener.onTenantSelected(login);
                } else {
                    uiHelper.showToast(context.getString(R.string.no_network_message), Toast.LENGTH_LONG);
                }
            }
        });
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Runs for every touch event on the handle, not only DOWN. Returning true consumes
                // the event.
                itemListener.onStartDrag(viewHolder);
                holder.itemView.setSelected(true);
                return true;
            }
        });
        // The label shows the archived text only for archived tenants and is GONE otherwise.
        if (deviceRegistrationManager.isTenantArchived(login.getDeviceId())) {
            holder.logoutView.setVisibility(View.VISIBLE);
            holder.logoutView.setText(context.getString(R.string.tenant_archived));
        } else {
            holder.logoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each row's views once so binding does no view searches.
     */
    class TenantViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView iconView, deleteButton;
        private final View handleView;
        private final TextView logoutView;

        TenantViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.tenantIcon);
            deleteButton = itemView.findViewById(R.id.deleteTenantButton);
            nameView = itemView.findViewById(R.id.tenantName);
            handleView = itemView.findViewById(R.id.tenantHandle);
            logoutView = itemView.findViewById(R.id.logoutTextView);
        }
    }
}
