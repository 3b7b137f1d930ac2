/*
 * Binds the external widget's multi-select and single-select result adapters against a two-row
 * search result and checks which rows are ticked, which fields they show and what each tap
 * reports. Selection comes from the shared AppState.selectedDataTags, which each test seeds and
 * clearSelection resets. bind creates and binds a single holder directly, with no laid-out
 * RecyclerView, and fieldsOf does the same for each row's nested values adapter. Listener calls
 * are collected in taps as pairs of row key and requested state.
 */
package net.quaritor.snap.externalwidget

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import app.externalsearch.DataSourceTemplateNativeChipEntity
import app.externalsearch.DataSourceTemplateNativeSelectionEntity
import app.externalsearch.ExternalWidgetConfig
import app.externalsearch.SearchResults
import net.quaritor.snap.AppState
import net.quaritor.snap.ui.adapters.OtherDataSourceMultiSelectAdapter
import net.quaritor.snap.ui.adapters.OtherDataSourceSingleSelectAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The external widget's result rows: a row is ticked when its unique key is among the picked
 * values, a tap asks for the opposite state, and each row shows the template's fields.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalWidgetRowsTest {

    /**
     * The AppCompat theme lets the rows' layouts inflate AppCompat widgets.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
    /**
     * The row keys in these tests are the "code" values B1 and N1, as the ticked rows and the taps
     * show; the two selection fields, Name and Code, become each row's lines.
     */
    private val config = ExternalWidgetConfig(
        "w1",
        ExternalWidgetConfig.WidgetConfiguration("parts", arrayOf("name"), arrayOf("name"), "code", true, ""),
        null,
        listOf(DataSourceTemplateNativeSelectionEntity("Name", "name"), DataSourceTemplateNativeSelectionEntity("Code", "code")),
        DataSourceTemplateNativeChipEntity("%s", arrayOf("name"), ""),
        ExternalWidgetConfig.DataSourceMode.dataSource,
        "Search",
        arrayOf()
    )
    /**
     * Two rows, with a total count of 2.
     */
    private val results = SearchResults("s1", 2, arrayOf(mapOf("name" to "Bolt", "code" to "B1"), mapOf("name" to "Nut", "code" to "N1")))
    private val taps = mutableListOf<Pair<String, Boolean>>()

    @After
    fun clearSelection() {
        // Resets the shared AppState selection after each test.
        AppState.disableSelectionChange()
    }

    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int): View {
        // The FrameLayout serves as the parent for inflation; view type 0.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    /**
     * Each line's label text and data text are joined with nothing between, so the expected "Name:
     * Bolt" includes whatever separator the adapter puts into either view.
     */
    private fun fieldsOf(row: View): List<String> {
        val values = row.findViewById<RecyclerView>(net.quaritor.snap.R.id.valuesRecyclerView).adapter!!
        return (0 until values.itemCount).map { i ->
            val line = bind(values, i)
            line.findViewById<TextView>(net.quaritor.snap.R.id.labelTextView).text.toString() + line.findViewById<TextView>(net.quaritor.snap.R.id.dataTextView).text
        }
    }

    @Test
    fun multiSelectRowsTickPickedKeysAndAskForTheOtherState() {
        // Picking N1 makes the Nut row start ticked.
        AppState.selectedDataTags.add("N1")
        val adapter = OtherDataSourceMultiSelectAdapter(results, context, config, "#112233",
            object : OtherDataSourceMultiSelectAdapter.MultiSelectListener {
                override fun onItemSelected(value: String, selected: Boolean) {
                    taps.add(value to selected)
                }
            })
        assertEquals(2, adapter.itemCount)
        val bolt = bind(adapter, 0)
        val nut = bind(adapter, 1)
        assertFalse(bolt.findViewById<CheckBox>(net.quaritor.snap.R.id.selectionCheckBox).isChecked)
        assertTrue(nut.findViewById<CheckBox>(net.quaritor.snap.R.id.selectionCheckBox).isChecked)
        assertEquals(listOf("Name: Bolt", "Code: B1"), fieldsOf(bolt))

        // Tapping Bolt's box asks for true because B1 is unpicked; tapping Nut's whole row asks
        // for false because N1 is picked, so both the box and the row reach the listener.
        bolt.findViewById<View>(net.quaritor.snap.R.id.selectionCheckBox).performClick()
        nut.findViewById<View>(net.quaritor.snap.R.id.datasource_multiselect_parentview).performClick()
        assertEquals(listOf("B1" to true, "N1" to false), taps)
    }

    @Test
    fun singleSelectRowShowsOneFieldWithoutLabel() {
        // Keeps only the Name field.
        val oneField = config.copy(dataSourceTemplateNativeSelection = listOf(DataSourceTemplateNativeSelectionEntity("Name", "name")))
        AppState.selectedDataTags.add("B1")
        val adapter = OtherDataSourceSingleSelectAdapter(results, context, oneField,
            object : OtherDataSourceSingleSelectAdapter.SingleSelectListener {
                override fun onItemSelected(value: String, selected: Boolean) {
                    taps.add(value to selected)
                }
            })
        val bolt = bind(adapter, 0)
        val values = bolt.findViewById<RecyclerView>(net.quaritor.snap.R.id.valuesRecyclerView).adapter!!
        val line = bind(values, 0)
        // With a single field the label is hidden and only the value is shown.
        assertEquals(View.GONE, line.findViewById<TextView>(net.quaritor.snap.R.id.labelTextView).visibility)
        assertEquals("Bolt", line.findViewById<TextView>(net.quaritor.snap.R.id.dataTextView).text.toString())

        // Tapping Bolt's value line asks for false because B1 is picked; tapping Nut's row asks
        // for true.
        line.performClick()
        bind(adapter, 1).findViewById<View>(net.quaritor.snap.R.id.datasource_singleselect_parentview).performClick()
        assertEquals(listOf("B1" to false, "N1" to true), taps)
    }
}
