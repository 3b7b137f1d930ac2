/*
 * Callback contract for reporting that one list item moved from one position to another.
 */
package net.quaritor.snap.ui.adapters;

public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
