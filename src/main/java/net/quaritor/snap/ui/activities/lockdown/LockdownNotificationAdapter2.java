/*
 * Binds a fixed list of single lockdown notifications to RecyclerView rows and reports taps back
 * to the owner. The constructor copies the caller's list, and nothing in the adapter changes that
 * copy afterwards. onBindViewHolder fills an inflated row from the model at that position and
 * stores the model as a view tag. The row's click handler reads the tag back and passes the model
 * to the OnNotificationClickListener.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.R;

/**
 * This class will represent Adapter for displaying notifications inside the Lock down mode.
 */
public class LockdownNotificationAdapter2 extends RecyclerView.Adapter<LockdownNotificationAdapter2.LockdownViewHolder> {

    private final List<LockdownNotification> items;

    private final OnNotificationClickListener callback;

    private final Context context;

    /**
     * Package-private, so only code in this package creates the adapter; callback must not be
     * null, because a row tap calls it without a check.
     */
    LockdownNotificationAdapter2(List<LockdownNotification> lockdownNotificationList, Context context, OnNotificationClickListener callback) {

        this.callback = callback;

        items = new ArrayList<>();
        // Copy into a new list so that clearing or changing the caller's list cannot shift
        // positions under the RecyclerView.
        items.addAll(lockdownNotificationList);

        this.context = context;
    }

    @Override
    @NonNull
    public LockdownViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the constructor's context rather than from the parent's context,
        // so rows follow that context's theme.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own layout params apply.
        View inflatedView = inflater.inflate(R.layout.layout_lockdown_notification_2, parent, false);

        return new LockdownViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull final LockdownViewHolder holder, int position) {

        final LockdownNotification model = items.get(position);

        // Tag the row with the model bound now, so a click finds the current model even after the
        // holder has been recycled for another position.
        holder.itemView.setTag(R.integer.lockdownModel, model);
        holder.appIcon.setImageDrawable(model.getAppIcon());
        holder.appName.setText(model.getAppName());

        holder.timeStamp.setText(model.getTime());
        holder.title.setText(model.getTitle());
        holder.message.setText(model.getBody());

        // A listener is set again on every bind; it reads the tag when the click happens instead
        // of capturing a position that could become stale.
        holder.container.setOnClickListener(v -> onNotificationClicked(holder, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onNotificationClicked(LockdownViewHolder holder, View view) {
        LockdownNotification model = (LockdownNotification) holder.itemView.getTag(R.integer.lockdownModel);

        /**
         * Handover the click responsibility to the callback.
         */
        callback.onNotificationClick(model);
    }

    /**
     * Holds the row's child views, looked up once per inflated row instead of on every bind.
     */
    public static class LockdownViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView appIcon;
        TextView appName;

        TextView timeStamp;

        TextView title;
        TextView message;

        public LockdownViewHolder(View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.appIconImgView);
            appName = itemView.findViewById(R.id.appNameTextView);

            timeStamp = itemView.findViewById(R.id.appTimeStampTextView);

            title = itemView.findViewById(R.id.notificTitleTextView);
            message = itemView.findViewById(R.id.notificMsgTextView);

            container = itemView.findViewById(R.id.rootNotificationContainer);
        }
    };

    /**
     * Implemented by the list's owner to act on a tapped notification.
     */
    public interface OnNotificationClickListener {
        void onNotificationClick(LockdownNotification model);
    }
}
