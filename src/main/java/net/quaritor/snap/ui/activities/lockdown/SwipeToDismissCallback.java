/*
 * Turns a left or right swipe on a RecyclerView row into an OnItemSwipedListener call with that
 * row's adapter position; dragging is disabled. Removing the item and notifying the adapter are
 * left to the listener.
 */
package net.quaritor.snap.ui.activities.lockdown;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeToDismissCallback extends ItemTouchHelper.SimpleCallback {

    private RecyclerView.Adapter<?> adapter;
    private OnItemSwipedListener listener;

    public SwipeToDismissCallback(RecyclerView.Adapter<?> adapter, OnItemSwipedListener listener) {
        // Zero drag flags disable moving; both horizontal directions count as a swipe.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        /**
         * Do nothing. As no drag and drop implementation is required.
         */
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // This can be -1 (NO_POSITION) while the adapter has pending changes, and the value is
        // forwarded as it is.
        int position = viewHolder.getAdapterPosition();

        listener.onItemSwiped(position);
    }

    public interface OnItemSwipedListener {
        void onItemSwiped(int position);
    }
}
