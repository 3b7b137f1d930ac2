/*
 * Shows the label and value pairs of one search result as rows and sends every row tap to a single
 * listener. The select adapters build this list for each result and pass a listener that clicks
 * the whole result row, so a tap on any pair acts like a tap on the result.
 */
package net.quaritor.snap.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import items.DataItem
import net.quaritor.snap.R

class DataItemAdapter(
    val context: Context,
    private val dataItemList: List<DataItem>,
    val clickListener: DataItemClickListener
) : RecyclerView.Adapter<DataItemAdapter.DataItemViewHolder>() {

    override fun getItemCount(): Int {
        return dataItemList.size
    }

    class DataItemViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: DataItemViewHolder, position: Int) {
        /**
         * The label is shown only when there are at least two pairs, so a lone value appears
         * without its label.
         */
        if(dataItemList.size > 1){
            holder.itemView.findViewById<TextView>(R.id.labelTextView).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.labelTextView).text = dataItemList[position].label + ": "
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.labelTextView).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.dataTextView).text = dataItemList[position].value

        /**
         * The listener gets no position, so every row in this list triggers the same action.
         */
        holder.itemView.setOnClickListener {
            clickListener.onClick()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.extwidget_datasource_dataitem, parent, false)
        return DataItemViewHolder(view)
    }

    interface DataItemClickListener{
        fun onClick()
    }
}
