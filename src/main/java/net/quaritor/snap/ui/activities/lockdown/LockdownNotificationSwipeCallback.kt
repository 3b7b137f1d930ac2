/*
 * Handles swipe gestures on lockdown notification rows: dragging is turned off, and a left or
 * right swipe reads the LockdownNotification stored in the row's view tag and passes that object
 * to the listener. The listener gets the notification itself, not its position.
 */
package net.quaritor.snap.ui.activities.lockdown

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import net.quaritor.snap.R

class LockdownNotificationSwipeCallback(private val dismissCallback: LockdownNotificationDismissListener) : ItemTouchHelper.Callback() {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition

        if (direction == ItemTouchHelper.RIGHT || direction == ItemTouchHelper.LEFT) {
            // The adapter must have stored a LockdownNotification under this tag key, or this
            // unchecked cast throws.
            val notification = viewHolder.itemView.getTag(R.integer.lockdownModel) as LockdownNotification
            dismissCallback.onNotificationDismissed(notification)
        }

    }

    /**
     * Action state 0 is idle and 1 is swipe, so every row can be swiped left or right.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) = ItemTouchHelper.Callback.makeFlag(0, ItemTouchHelper.RIGHT) or ItemTouchHelper.Callback.makeFlag(1, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)

    interface LockdownNotificationDismissListener {
        fun onNotificationDismissed(notification: LockdownNotification)
    }
}
