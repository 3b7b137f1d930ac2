/*
 * Lists external search results as tappable rows for single selection, and each row shows its
 * fields through a nested DataItemAdapter. A row is highlighted when the value under the widget's
 * unique key is among the app-wide selected values. A tap sends that value and the requested new
 * state to the listener. This adapter neither enforces one selection nor redraws on a tap; the
 * caller updates the selected values and calls updateSearchResults.
 */
package net.quaritor.snap.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.externalsearch.DataSourceTemplateNativeSelectionEntity
import app.externalsearch.ExternalWidgetConfig
import app.externalsearch.SearchResults
import items.DataItem
import net.quaritor.snap.AppState
import net.quaritor.snap.R

class OtherDataSourceSingleSelectAdapter(
    private var searchResults: SearchResults,
    private val context: Context,
    private val externalWidgetConfig: ExternalWidgetConfig,
    private val onItemClickedListener: SingleSelectListener
) : RecyclerView.Adapter<OtherDataSourceSingleSelectAdapter.SingleSelectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleSelectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.extwidget_datasource_singleselect, parent, false)
        return SingleSelectViewHolder(view)
    }

    class SingleSelectViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: SingleSelectViewHolder, position: Int) {

        val dataMap = searchResults.data[position]

        val valuesRecyclerView: RecyclerView = holder.itemView.findViewById(R.id.valuesRecyclerView)
        val parentView = holder.itemView.findViewById<View>(R.id.datasource_singleselect_parentview)

        /**
         * Rebuilt on each bind so recycled rows show only this result's fields, and taps on a
         * field fall through to the whole row.
         */
        valuesRecyclerView.adapter = DataItemAdapter(context, buildDataItems(dataMap), object : DataItemAdapter.DataItemClickListener{
            override fun onClick() {
                parentView.performClick()
            }
        })
        valuesRecyclerView.layoutManager = LinearLayoutManager(context)


        /**
         * Both branches reset the background and the listener because holders are reused.
         */
        if(isSelected(dataMap)){
            parentView.setBackgroundColor(context.getColor(R.color.extwidget_selected_bg))
            parentView.setOnClickListener {
                val serverValueJson:String? = dataMap.get(externalWidgetConfig.widgetConfiguration.uniqueKey)
                // false means deselect this highlighted value, and an absent key is reported as an
                // empty string.
                onItemClickedListener.onItemSelected(serverValueJson ?: "", false)
            }
        }
        else{
            parentView.setBackgroundColor(context.getColor(R.color.white))
            parentView.setOnClickListener {
                val serverValueJson:String? = dataMap.get(externalWidgetConfig.widgetConfiguration.uniqueKey)
                // true requests selection of a value that is not currently selected.
                onItemClickedListener.onItemSelected(serverValueJson ?: "", true)
            }
        }

    }

    /**
     * Pairs each template with the map entry whose key equals its valueField and keeps template
     * order. With templates [id→ID, title→Title] and map {title=Report, extra=x}, the result is
     * [Title: Report]. Unmatched templates and templates with an empty label are dropped, and map
     * keys without a template are ignored.
     */
    private fun buildDataItems(map: Map<String, String>) : MutableList<DataItem>{
        val list = mutableListOf<DataItem>()

        for(dataItemTemplate: DataSourceTemplateNativeSelectionEntity in externalWidgetConfig.dataSourceTemplateNativeSelection){
            var label = ("")
            var value = ("")
            for ((mapKey, mapValue) in map) {
                if (dataItemTemplate.valueField == mapKey) {
                    label = dataItemTemplate.label
                    value = mapValue
                }
            }
            if(label.isNotEmpty()){
                list.add(DataItem(label, value))
            }
        }

        return list
    }

    /**
     * True only when some selected value equals the result's unique-key value; an absent key is
     * compared as null.
     */
    private fun isSelected(map: Map<String, String>) : Boolean{
        val serverValue: String? = map[externalWidgetConfig.widgetConfiguration.uniqueKey]
        for (value in AppState.ValueSets.getSelectedValues()){
            if(value == serverValue){
                return true
            }
        }

        return false
    }

    interface SingleSelectListener{
        fun onItemSelected(value: String, selected : Boolean)
    }

    override fun getItemCount(): Int {
        return searchResults.data.size
    }

    fun updateSearchResults(currentSearchResults: SearchResults) {
        this.searchResults = currentSearchResults
        notifyDataSetChanged()
    }

}
