/*
 * Lists external search results as checkable rows, and each row shows the result's fields through
 * a nested DataItemAdapter. A row counts as selected when the value under the widget's unique key
 * is among the app-wide selected values. A tap reports that value to the listener with the
 * opposite of the row's current state. The adapter keeps no selection of its own, so the checkbox
 * and background change only when the caller updates the selected values and calls
 * updateSearchResults or otherwise rebinds.
 */
package net.quaritor.snap.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.externalsearch.DataSourceTemplateNativeSelectionEntity
import app.externalsearch.ExternalWidgetConfig
import app.externalsearch.SearchResults
import items.DataItem
import net.quaritor.snap.AppState
import net.quaritor.snap.R

class OtherDataSourceMultiSelectAdapter(
    private var searchResults: SearchResults,
    private val context: Context,
    private val externalWidgetConfig: ExternalWidgetConfig,
    private val themeColor: String,
    private val onItemClickedListener: MultiSelectListener
) : RecyclerView.Adapter<OtherDataSourceMultiSelectAdapter.MultiSelectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.extwidget_datasource_multiselect, parent, false)
        return MultiSelectViewHolder(view)
    }

    class MultiSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int) {

        val dataMap = searchResults.data[position]

        val valuesRecyclerView: RecyclerView = holder.itemView.findViewById(R.id.valuesRecyclerView)
        val selectionCheckBox: CheckBox = holder.itemView.findViewById(R.id.selectionCheckBox)
        val parentView = holder.itemView.findViewById<View>(R.id.datasource_multiselect_parentview)

        /**
         * A new inner adapter is made on every bind, so recycled rows never show the previous
         * result's fields, and taps on a field are forwarded to the row's parent view.
         */
        valuesRecyclerView.adapter =
            DataItemAdapter(
                context,
                buildDataItems(dataMap),
                object : DataItemAdapter.DataItemClickListener {
                    override fun onClick() {
                        parentView.performClick()
                    }
                })
        valuesRecyclerView.layoutManager = LinearLayoutManager(context)

        /**
         * Both branches set the background, checkbox and listeners, because a recycled holder
         * keeps whatever the last bind left.
         */
        if (isSelected(dataMap)) {
            parentView.setBackgroundColor(context.getColor(R.color.extwidget_selected_bg))
            selectionCheckBox.isChecked = true
            selectionCheckBox.buttonDrawable?.setTint(Color.parseColor(themeColor))
            // The checkbox's click is routed to the parent view, so both report through the same
            // listener.
            selectionCheckBox.setOnClickListener { parentView.performClick() }
            parentView.setOnClickListener {
                val serverValueJson: String? =
                    dataMap[externalWidgetConfig.widgetConfiguration.uniqueKey]
                // A missing key is sent as an empty string, and false asks the listener to
                // deselect this currently selected value.
                onItemClickedListener.onItemSelected(serverValueJson ?: "", false)
            }
        } else {
            parentView.setBackgroundColor(context.getColor(R.color.white))
            selectionCheckBox.isChecked = false
            selectionCheckBox.buttonDrawable?.setTint(Color.parseColor("#B4BBC4"))
            selectionCheckBox.setOnClickListener { parentView.performClick() }
            parentView.setOnClickListener {
                val serverValueJson: String? =
                    dataMap[externalWidgetConfig.widgetConfiguration.uniqueKey]
                onItemClickedListener.onItemSelected(serverValueJson ?: "", true)
            }
        }

    }

    /**
     * Builds the fields in template order: for each template, the map entry keyed by its
     * valueField supplies the value and the template supplies the label. For templates [name→Name,
     * city→City] and map {name=Ann}, the result is [Name: Ann]. A template with no matching key,
     * or with an empty label, adds nothing.
     */
    private fun buildDataItems(map: Map<String, String>): MutableList<DataItem> {
        val list = mutableListOf<DataItem>()

        for (dataItemTemplate: DataSourceTemplateNativeSelectionEntity in externalWidgetConfig.dataSourceTemplateNativeSelection) {
            var label = ""
            var value = ""
            for ((mapKey, mapValue) in map) {
                if (dataItemTemplate.valueField == mapKey) {
                    label = dataItemTemplate.label
                    value = mapValue
                }
            }
            if (label.isNotEmpty()) {
                list.add(
                    DataItem(label, value)
                )
            }
        }

        return list
    }

    /**
     * A result with no unique-key entry is compared as null against the selected values.
     */
    private fun isSelected(map: Map<String, String>): Boolean {
        val serverValue: String? = map[externalWidgetConfig.widgetConfiguration.uniqueKey]
        for (value in AppState.ValueSets.getSelectedValues()) {
            if (value == serverValue) {
                return true
            }
        }

        return false
    }

    interface MultiSelectListener {
        fun onItemSelected(value: String, selected: Boolean)
    }

    override fun getItemCount(): Int {
        return searchResults.data.size
    }

    /**
     * Replaces the whole result set and redraws every row.
     */
    fun updateSearchResults(currentSearchResults: SearchResults) {
        this.searchResults = currentSearchResults
        notifyDataSetChanged()
    }

}
