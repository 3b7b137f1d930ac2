/*
 * Feeds a RecyclerView of lockdown notifications in which each row is either a single notification
 * (type 1) or a collapsible group of one app's notifications (type 2). Every row is inflated from
 * one layout that holds both variants, and binding shows one variant and hides the other. Expanded
 * state lives in a map keyed by app id rather than in the holders, so it survives recycling and is
 * kept across setNotifications calls for groups that remain. Expanded groups list their children
 * in a nested RecyclerView. Child clicks, child swipe dismissals and single-row clicks go to the
 * NotificationActionCallback.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.snap.R;

import org.jetbrains.annotations.NotNull;

public class LockdownNotificationAdapter extends RecyclerView.Adapter<LockdownNotificationAdapter.NotificationViewHolder> {

    /**
     * Private copy of the models. The constructor and setNotifications copy the elements in, so
     * later changes to the caller's list are not seen until setNotifications is called again.
     */
    private final List<NotificationModel> notifications;
    private final Context context;
    /**
     * Expanded flag per group app id. A missing entry reads as collapsed, and groups with the same
     * app id share one entry.
     */
    private final Map<String, Boolean> expandedStates;
    private final NotificationActionCallback callback;

    public LockdownNotificationAdapter(Context context, List<NotificationModel> notifications, NotificationActionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.notifications = new ArrayList<>();
        this.notifications.addAll(notifications);
        this.expandedStates = new HashMap<>();
        for (NotificationModel notification : notifications) {
            // type 2 is a notification group
            if (notification.getType() == 2) {
                this.expandedStates.put(notification.getAppId(), false);
            }
        }
    }

    /**
     * Wires collapse, swipe and click for an expanded group's child list. A new layout manager
     * and child adapter are created on each expand and on each bind of an expanded group; the
     * swipe helper is attached once per holder.
     */
    private void bindChildNotifications(NotificationViewHolder holder, LockdownNotificationGroup group) {
        // Collapsing writes the map and the row tag before switching containers, so a later rebind
        // of this row also shows it collapsed.
        holder.upArrow.setOnClickListener(v -> {
            expandedStates.put(group.appId, false);
            holder.itemView.setTag(R.integer.isExpanded, false);
            showGroupHeader(holder);
        });

        holder.childRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // The dismiss listener refers only to the adapter's callback, not to the group, so one
        // helper keeps working when the holder is rebound to another group.
        if (holder.swipeHelper == null) {
            holder.swipeHelper = new ItemTouchHelper(new LockdownNotificationSwipeCallback(new LockdownNotificationSwipeCallback.LockdownNotificationDismissListener() {
                @Override
                public void onNotificationDismissed(@NotNull LockdownNotification notification) {
                    // Only reports the dismissal; this adapter's own list is not changed here.
                    callback.onNotificationRemoved(notification);
                }
            }));
            holder.swipeHelper.attachToRecyclerView(holder.childRecyclerView);
        }
        // Built from the group's notifications as they are now, so the children reflect the model
        // at each expand or expanded bind.
        holder.childRecyclerView.setAdapter(new LockdownNotificationAdapter2(group.getNotifications(),
                this.context,
                new LockdownNotificationAdapter2.OnNotificationClickListener() {
                    @Override
                    public void onNotificationClick(LockdownNotification notification) {
                        callback.onNotificationClicked(notification);
                    }
                }));
    }

    /**
     * Runs when a collapsed group's header is tapped. It records the expansion in both the map and
     * the row tag, swaps to the expanded container and fills the child list.
     */
    private void expandGroup(LockdownNotificationGroup group, NotificationViewHolder holder, View view) {
        expandedStates.put(group.appId, true);
        holder.itemView.setTag(R.integer.isExpanded, true);
        showExpandedGroup(holder);
        bindChildNotifications(holder, group);
    }

    /**
     * These two helpers are the only code here that switches the group containers, and each leaves
     * exactly one of them visible.
     */
    private static void showGroupHeader(@NonNull NotificationViewHolder holder) {
        holder.expandedGroupContainer.setVisibility(View.GONE);
        holder.groupHeaderContainer.setVisibility(View.VISIBLE);
    }

    private static void showExpandedGroup(@NonNull NotificationViewHolder holder) {
        holder.expandedGroupContainer.setVisibility(View.VISIBLE);
        holder.groupHeaderContainer.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        final NotificationModel notificationModel = this.notifications.get(position);
        int type = notificationModel.getType();

        holder.itemView.setTag(R.integer.lockdownModel, notificationModel);

        // type 1 is a single notification, type 2 a notification group
        if (type == 1) {
            // Recycled holders can move between types, so each branch sets the visibility of both
            // variants. A type other than 1 or 2 sets neither and leaves the holder as it was.
            final LockdownNotification notification = (LockdownNotification) notificationModel;
            holder.notificationItem.setVisibility(View.VISIBLE);
            holder.groupParent.setVisibility(View.GONE);
            holder.appIcon.setImageDrawable(notification.getAppIcon());
            holder.appName.setText(notification.getAppName());
            holder.appTimeStamp.setText(notification.getTime());
            holder.notificationTitle.setText(notification.getTitle());
            holder.notificationMessage.setText(notification.getBody());
            holder.notificationItem.setOnClickListener(v -> callback.onNotificationClicked(notification));
        } else if (type == 2) {
            final LockdownNotificationGroup group = (LockdownNotificationGroup) notificationModel;
            holder.notificationItem.setVisibility(View.GONE);
            holder.groupParent.setVisibility(View.VISIBLE);
            holder.groupAppIcon.setImageDrawable(group.getAppIcon());
            holder.expandedAppIcon.setImageDrawable(group.getAppIcon());
            holder.expandedAppName.setText(group.getAppName());
            holder.groupAppName.setText(group.getAppName());
            holder.groupTimeStamp.setText(group.getTime());
            int count = group.getNotifications().size();
            // With three children, the title is the message string formatted with "3" and the
            // count view shows 3.
            holder.groupTitle.setText(this.context.getString(R.string.message, count + ""));
            holder.groupCount.setText(count + "");

            // Boolean.TRUE.equals treats a missing entry as collapsed instead of failing when
            // unboxing null.
            boolean isExpanded = Boolean.TRUE.equals(expandedStates.get(group.appId));
            holder.itemView.setTag(R.integer.isExpanded, isExpanded);
            // Listeners are set on every bind so they capture the group and holder bound now, not
            // those from before recycling.
            holder.groupHeaderContainer.setOnClickListener(v -> expandGroup(group, holder, v));

            if (isExpanded) {
                showExpandedGroup(holder);
                bindChildNotifications(holder, group);
            } else {
                showGroupHeader(holder);
            }
        }
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every row uses the same combined layout and is not attached here, because the
        // RecyclerView adds it itself.
        final View view = inflater.inflate(R.layout.layout_lockdown_notification_item, parent, false);
        return new NotificationViewHolder(view);
    }

    public void setNotifications(List<NotificationModel> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);

        // Kept groups keep their state, new groups start collapsed, and ids no longer present are
        // dropped. For example, {a: true, b: false} with new groups a and c becomes {a: true, c:
        // false}.
        List<String> currentAppIds = new ArrayList<>();
        for (NotificationModel notification : notifications) {
            if (notification.getType() == 2) {
                String appId = notification.getAppId();
                currentAppIds.add(appId);
                if (!this.expandedStates.containsKey(appId)) {
                    this.expandedStates.put(appId, false);
                }
            }
        }
        this.expandedStates.keySet().removeIf(appId -> !currentAppIds.contains(appId));

        // Rebinds the whole list, so every row is redrawn from the new models and the kept states.
        notifyDataSetChanged();
    }

    /**
     * In the adapter, onNotificationRemoved is called on a swipe in a group's child list, and
     * onNotificationClicked on a tap of a single row or a child row.
     */
    public interface NotificationActionCallback {
        void onNotificationRemoved(LockdownNotification notification);

        void onNotificationClicked(LockdownNotification notification);

        void onGroupToggled(LockdownNotificationGroup group);
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        View notificationItem;
        ImageView appIcon;
        TextView appName;
        TextView appTimeStamp;
        TextView notificationTitle;
        TextView notificationMessage;
        View groupParent;
        ImageView groupAppIcon;
        TextView groupAppName;
        TextView groupTimeStamp;
        TextView groupTitle;
        TextView groupCount;
        View groupHeaderContainer;
        View expandedGroupContainer;
        ImageView upArrow;
        RecyclerView childRecyclerView;
        /**
         * Null until the holder first shows an expanded group; after that it is kept across
         * rebinds.
         */
        ItemTouchHelper swipeHelper;
        ImageView expandedAppIcon;
        TextView expandedAppName;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both variants use the same child ids, so each lookup is scoped to its own parent to
            // get distinct views.
            notificationItem = itemView.findViewById(R.id.notificationItemParent);
            appIcon = notificationItem.findViewById(R.id.appIconImgView);
            appName = notificationItem.findViewById(R.id.appNameTextView);
            appTimeStamp = notificationItem.findViewById(R.id.appTimeStampTextView);
            notificationTitle = notificationItem.findViewById(R.id.notificTitleTextView);
            notificationMessage = notificationItem.findViewById(R.id.notificMsgTextView);

            groupParent = itemView.findViewById(R.id.notificationGroupParent);
            groupAppIcon = groupParent.findViewById(R.id.appIconImgView);
            groupAppName = groupParent.findViewById(R.id.appNameTextView);
            groupTimeStamp = groupParent.findViewById(R.id.appTimeStampTextView);
            groupTitle = groupParent.findViewById(R.id.notificTitleTextView);
            groupCount = groupParent.findViewById(R.id.countTextView);
            groupHeaderContainer = groupParent.findViewById(R.id.groupHeaderContainer);
            expandedGroupContainer = groupParent.findViewById(R.id.expandedGroupContainer);
            upArrow = groupParent.findViewById(R.id.upArrowImgViewExp);
            childRecyclerView = groupParent.findViewById(R.id.childNotificationRecyclerView);
            expandedAppIcon = groupParent.findViewById(R.id.appIconImgViewExp);
            expandedAppName = groupParent.findViewById(R.id.appNameTextViewExp);
        }
    }
}
