/*
 * Supplies a single footer row, inflated from the notification list footer layout. A tap on the
 * row calls onUpdate on the listener given at construction, and the row carries no data of its
 * own.
 */
package net.quaritor.snap.ui.activities.lockdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.quaritor.snap.R

class NotificationFooterAdapter(val notificationFooterClickListener: NotificationUpdateListener): RecyclerView.Adapter<NotificationFooterAdapter.FooterViewHolder>() {

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {

        // The click listener is set again on each bind, so a recycled footer view always calls
        // this adapter's listener.
        holder.itemView.setOnClickListener {
            notificationFooterClickListener.onUpdate()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val footer = LayoutInflater.from(parent.context).inflate(R.layout.layout_notificationlist_footer, parent, false)

        return FooterViewHolder(footer)

    }

    /**
     * The count is fixed at one, so position is always 0.
     */
    override fun getItemCount() = 1

    class FooterViewHolder(view: View): RecyclerView.ViewHolder(view)
}
