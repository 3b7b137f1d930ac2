/*
 * Configures ItemTouchHelper for the tenant list. Long-press dragging is off, and items move only
 * up or down. Each move is forwarded to TenantListAdapter.onItemMove, which reorders and saves the
 * list. A dragged row is tinted while selected and returned to a transparent background in
 * clearView.
 */
package net.quaritor.snap.ui.adapters;

import android.graphics.Color;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TenantDragCallback extends ItemTouchHelper.Callback {

    private final TenantListAdapter adapter;

    public TenantDragCallback(TenantListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // The swipe flags are 0, so no swipe direction is allowed and onSwiped is never triggered
        // by a gesture.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // The adapter has already reordered and notified. Returning false only tells
        // ItemTouchHelper not to call onMoved.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release this runs with a null holder, which the instanceof check skips.
        if (viewHolder instanceof TenantListAdapter.TenantViewHolder) {
            TenantListAdapter.TenantViewHolder tenantViewHolder = (TenantListAdapter.TenantViewHolder) viewHolder;
            tenantViewHolder.itemView.setBackgroundColor(Color.parseColor("#eceff0"));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Undoes the highlight from onSelectedChanged once the interaction ends.
        if (viewHolder instanceof TenantListAdapter.TenantViewHolder) {
            TenantListAdapter.TenantViewHolder tenantViewHolder = (TenantListAdapter.TenantViewHolder) viewHolder;
            tenantViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        super.clearView(recyclerView, viewHolder);
    }
}
