/*
 * Handles swipe gestures on notification rows: dragging is turned off, and a left or right swipe
 * reports the row's adapter position to the listener. getMovementFlags checks each row's
 * NotificationModel tag and blocks all gestures on an expanded row of type 2. Rows without a tag
 * keep the default swipe flags.
 */
package net.quaritor.snap.ui.activities.lockdown

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import net.quaritor.snap.R

class NotificationDismissSwipeCallback(private val dismissCallback: PositionDismissListener) : ItemTouchHelper.Callback() {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        // This is the holder's adapter position at swipe time, and it is passed on unchanged.
        val position = viewHolder.adapterPosition
        
        if (direction == ItemTouchHelper.RIGHT || direction == ItemTouchHelper.LEFT) {
            dismissCallback.onItemDismissed(position)
        }

    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

        // A row with no model tag skips the expanded check and falls through to the default flags.
        if (viewHolder.itemView.getTag(R.integer.lockdownModel) != null) {
            // A non-null tag under this key must be a NotificationModel, or the cast throws. The
            // isExpanded tag is read with a safe cast, so a missing or non-Boolean value counts as
            // not expanded.
            val notiTag = viewHolder.itemView.getTag(R.integer.lockdownModel) as NotificationModel

            // An expanded item of type 2 cannot be moved or swiped
            if (notiTag.type == 2 && viewHolder.itemView.getTag(R.integer.isExpanded) as? Boolean == true) {
                return 0
            }
        }
        // These are the same flags as in LockdownNotificationSwipeCallback: action state 1 (swipe)
        // allows both left and right.
        return ItemTouchHelper.Callback.makeFlag(0, ItemTouchHelper.RIGHT) or ItemTouchHelper.Callback.makeFlag(1, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
    }

    interface PositionDismissListener {
        fun onItemDismissed(lockModelPosition: Int)
    }
}
