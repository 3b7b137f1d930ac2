/*
 * Runs a full-screen search picker for an external widget: it reads the widget configuration from
 * AppState and, as the user types, either filters a list held in that configuration or queries an
 * injected data source handler, letting the user pick one or several rows. Each text change that
 * leaves non-blank text goes through startSearch to one of the two search methods and then to
 * updateSearchResultsUI, which, when rows exist, routes to one of four list setups chosen by data
 * source mode and selection mode; the getCorrect lookups map the same pair to the matching views.
 * Picked rows live in AppState.selectedData and their unique-key values in
 * AppState.selectedDataTags, aligned by index, and each change is broadcast through
 * messengerUtils. The screen ends by writing a JSON DataSourceResponse to the launching intent and
 * finishing, with the picks on confirm or an empty array on cancel.
 */
package net.quaritor.snap.ui.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.externalsearch.DataSourceResponse
import app.externalsearch.DataSourceTemplateNativeChipEntity
import app.externalsearch.DataSourceTemplateNativeSelectionEntity
import app.externalsearch.ExternalWidgetConfig
import app.externalsearch.RestApiDataItem
import app.externalsearch.SearchResults
import app.externalsearch.SelectionChangedResponse
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.inject.Inject
import java.util.Locale
import java.util.regex.Pattern
import net.quaritor.snap.AppState
import net.quaritor.snap.R
import net.quaritor.snap.databinding.ActivityExternalwidgetListBinding
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.cordova.datasource.DataSourceHandlerCallback
import net.quaritor.snap.module.cordova.datasource.DataSourceHandlerMultiKeys
import net.quaritor.snap.ui.activities.base.BaseActivity
import net.quaritor.snap.ui.adapters.OtherDataSourceMultiSelectAdapter
import net.quaritor.snap.ui.adapters.OtherDataSourceSingleSelectAdapter
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.SnapUtils
import net.quaritor.snap.utils.TypefaceProvider
import org.json.JSONArray
import org.json.JSONObject
import messaging.MessengerUtils
import appmodel.AppAsset
import contract.AppRenderListener
import contract.ContractManager

class ExternalWidgetActivity : BaseActivity(), AppRenderListener {

    /**
     * Mode codes compared against dataSelectMode: 0 selects the single-select views and adapters,
     * 1 the multi-select ones.
     */
    private var SINGLE_SELECT_MODE = 0 // single select
    private val MULTI_SELECT_MODE = 1 // multi select
    private lateinit var deviceId: String
    private var appId: Int = 0
    private lateinit var environmentId: String
    /**
     * Starts as single select and is set from allowMultipleSelection in readIntent; together with
     * dataSource it decides which of the four view sets is live.
     */
    private var dataSelectMode = SINGLE_SELECT_MODE
    /**
     * Replaced by the configuration's mode in readIntent; only restAPI and dataSource are routed,
     * and any other value makes the getCorrect lookups return null.
     */
    private var dataSource = ExternalWidgetConfig.DataSourceMode.dataSource
    /**
     * Holds the most recent accepted result set; readers check isInitialized because nothing is
     * assigned until a search completes.
     */
    private lateinit var currentSearchResults: SearchResults
    /**
     * Assigned only in applyTheme; the multi-select adapters receive it when they are created, so
     * applyTheme must have run by then.
     */
    private lateinit var themeColor: String
    private lateinit var externalWidgetConfig: ExternalWidgetConfig
    /**
     * Id of the newest search, stamped by startSearch and compared with each data source response
     * so that late answers for older text are dropped.
     */
    private var latestSearchId: String = ""
    /**
     * Null until setTypeface runs; createChip applies it only when present.
     */
    private var typeface: Typeface? = null


    @Inject
    lateinit var dataSourceHandlerMultiKeys: DataSourceHandlerMultiKeys

    @Inject
    lateinit var gsonHelper: GsonHelper

    @Inject
    lateinit var contractManager: ContractManager

    @Inject
    lateinit var messengerUtils: MessengerUtils

    private lateinit var binding: ActivityExternalwidgetListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Members are injected first so that gsonHelper, contractManager and the other injected
        // fields are ready for every step below.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
        // The binding has to exist before readIntent, because readIntent ends with applyAppTheme
        // and applyTheme writes to binding views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_externalwidget_list)
        setTypeface()
        intent?.let {
            readIntent(it)
        }
        // initUI comes after readIntent because initSearchUI reads the placeholder from
        // externalWidgetConfig and the view lookups depend on dataSelectMode and dataSource.
        initUI()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The Editable is taken from the old field before the layout is inflated again, then
        // written into the new field further down.
        val searchTextInputValue = binding.searchEditText.text
        // Both orientations inflate the same layout; inflating gives fresh views with no adapters
        // or listeners, so everything is wired again below.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                binding = DataBindingUtil.setContentView(this, R.layout.activity_externalwidget_list)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                binding = DataBindingUtil.setContentView(this, R.layout.activity_externalwidget_list)
            }
        }
        // The TextWatcher is attached before setText, so restoring non-empty text fires
        // onTextChanged, which starts a new search and lets updateSearchResultsUI build new
        // adapters on the new RecyclerViews. Chips are redrawn from AppState, which is not tied to
        // the views.
        initSearchUI()
        initUIWithPreSelectedData()
        binding.searchEditText.setText(searchTextInputValue)
        // Theme colours are applied again because the new views carry the layout's default
        // backgrounds.
        applyAppTheme()
    }

    private fun readIntent(intent: Intent) {
        // Calling toString on a missing extra yields the text "null" instead of failing, so
        // deviceId and environmentId are set either way.
        deviceId = intent.getStringExtra("deviceId").toString()
        appId = intent.getIntExtra("appId", 0)
        environmentId = intent.getStringExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID").toString()
        // AppState.externalWidgetConfig must be set before this activity starts; the !! throws
        // otherwise. The object is shared, so the edits below also change the instance held in
        // AppState.
        externalWidgetConfig = AppState.externalWidgetConfig!!
        // performRESTApiSearch turns rows into maps with "id", "value" and "text" keys, so the
        // configuration is rewritten to match: the selection template uses "text", chips use
        // format "%s" with key "text", and selection is keyed by "value".
        if(externalWidgetConfig.mode == ExternalWidgetConfig.DataSourceMode.restAPI) {
            val templateNativeSelection = DataSourceTemplateNativeSelectionEntity("text", "text")
            externalWidgetConfig.dataSourceTemplateNativeSelection = listOf(templateNativeSelection)
            val templateNativeChip = DataSourceTemplateNativeChipEntity("%s", arrayOf("text"), "")
            externalWidgetConfig.dataSourceTemplateNativeChip = templateNativeChip
            externalWidgetConfig.widgetConfiguration.uniqueKey = "value"
        }
        dataSelectMode = if(externalWidgetConfig.widgetConfiguration.allowMultipleSelection) MULTI_SELECT_MODE else SINGLE_SELECT_MODE
        dataSource = externalWidgetConfig.mode


        AppState.disableSelectionChange()
        // Preselected rows are copied into AppState.selectedData in order. Every row gets a tag,
        // which is empty when the row lacks the unique key, so the two lists stay aligned.
        // showSelectedDataInChips still guards its index.
        val alreadySeletedData = externalWidgetConfig.alreadySeletedData

        // The flag is set from the input alone, before the rows are inserted, so an empty or null
        // preselection sets it to false.
        AppState.setSelectionChanged(alreadySeletedData?.isNotEmpty() == true)

        var index = 0
        // Inserting at index 0, 1, 2 and so on puts the preselected rows, in their given order,
        // ahead of anything the lists already hold; a null list skips the loop.
        alreadySeletedData?.forEach { keyValue ->
            AppState.selectedData.add(index, keyValue)

            val selectedDataValueKey = keyValue[externalWidgetConfig.widgetConfiguration.uniqueKey]
            if(selectedDataValueKey != null) {
                AppState.selectedDataTags.add(index, selectedDataValueKey)
            } else {
                AppState.selectedDataTags.add(index, "")
            }
            index++
        }

        applyAppTheme()
    }

    private fun initUI() {
        // Listeners are attached before the field gets focus and the keyboard opens, and chips for
        // preselected rows are drawn last.
        initSearchUI()
        launchKeyBoardToSearch()
        initUIWithPreSelectedData()
    }

    private fun initUIWithPreSelectedData() {
        // Only the results container is shown; the list, title and no-results views keep their
        // layout visibility until the first search or empty-text event.
        getCorrectSearchResultsUI()?.visibility = View.VISIBLE

        showSelectedDataInChips()
    }

    private fun initSearchUI() {
        // The clear button starts hidden; onTextChanged toggles it by whether any trimmed text is
        // left.
        binding.emptySearchBtn.visibility = View.INVISIBLE
        binding.cancelSearchBtn.setOnClickListener {
            sendCancelResponse()
        }

        binding.emptySearchBtn.setOnClickListener {
            // Clearing the field fires onTextChanged with empty text, which routes to
            // showEmptyListingUI.
            binding.searchEditText.setText("")
        }

        binding.searchEditText.setHint(externalWidgetConfig.placeholder)

        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null) {
                    // Text is trimmed, so input of only spaces counts as empty and no search runs.
                    // Each change that leaves text starts a new search, with no debounce here.
                    val trimmedSearchText = s.trim()
                    if(trimmedSearchText.isNotEmpty()) {
                        binding.emptySearchBtn.visibility = View.VISIBLE
                        startSearch(trimmedSearchText.toString())
                    } else {
                        binding.emptySearchBtn.visibility = View.INVISIBLE
                        showEmptyListingUI()
                    }
                }
            }
        })

        // Returning false leaves the editor action unconsumed, so the keyboard's default action
        // still runs.
        binding.searchEditText.setOnEditorActionListener { _, _, _ ->
            false
        }
    }

    private fun launchKeyBoardToSearch() {
        // Focus is requested first so that the forced soft keyboard opens on the search field.
        binding.searchEditText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Returns every non-overlapping match of regex in string, from left to right, or an empty list
     * when nothing matches; the pattern is compiled again on each call.
     */
    private fun matchingStrings(string: String, regex: String): List<String> {
        val matcher = Pattern.compile(regex).matcher(string)
        val listMatches = arrayListOf<String>()

        while (matcher.find()) {
            listMatches.add(matcher.group())
        }

        return listMatches
    }

    /**
     * Splits the query into words and quoted phrases, joins them with the "@#@#@#" separator and
     * strips the quotes; curly quotes are first made straight so they group too. Example: red “big
     * apple” gives red and "big apple", then red@#@#@#big apple. An unclosed quote, as in "big
     * apple, matches the last alternative and also yields big apple.
     */
    private fun prepareSearchText(text: String): String {
        return matchingStrings(text.replace("”".toRegex(), "\"").replace("“".toRegex(), "\""), "[^\\s\"]+|\"([^\"]*)\"+|\"([^\"]*)").joinToString("@#@#@#").replace("\"", "")
    }

    private fun performDataSourceSearch(searchText: String) {
        // Positional parameters for the handler: 0 the comma-joined search keys, 1 the prepared
        // text, 2 the data source id, 3 the search id, 4 the unique key. The handler receives them
        // by position, so their order matters.
        val parameters = JSONArray()

        parameters.put(0, externalWidgetConfig.widgetConfiguration.searchKeys.asList().joinToString(","))
        parameters.put(1, prepareSearchText(searchText))
        parameters.put(2, externalWidgetConfig.widgetConfiguration.dataSourceId)
        parameters.put(3, latestSearchId)
        parameters.put(4, externalWidgetConfig.widgetConfiguration.uniqueKey)
        // The id is copied now because latestSearchId may move on before a callback arrives; the
        // error path compares against this copy.
        val requestSearchId = latestSearchId
        dataSourceHandlerMultiKeys.getDataSource(parameters, object : DataSourceHandlerCallback {
            override fun onDataSearchSuccess(result: JSONObject?) {
                Logger.logDebug("[ExternalWidgetActivity][onDataSearchSuccess] result is $result")
                // The response carries its own searchId; only the answer for the newest search
                // updates the screen, and older answers are dropped without any UI change.
                val searchResponse = gsonHelper.fromJson(result.toString(), SearchResults::class.java)!!
                if(searchResponse.searchId == latestSearchId) {
                    this@ExternalWidgetActivity.currentSearchResults = searchResponse
                    updateSearchResultsUI()
                }
            }

            override fun onDataSearchError(errorMessage: String?) {
                // On error, an empty result set is stamped with the current id, so the screen
                // shows the no-results view instead of older results. An error for an earlier
                // search is ignored.
                if(requestSearchId == latestSearchId) {
                    this@ExternalWidgetActivity.currentSearchResults = SearchResults(latestSearchId, 2, arrayOf())
                    updateSearchResultsUI()
                }
            }
        })
    }

    /**
     * Orders rows by where the search text first occurs in their text, so earlier matches come
     * first. Example with "app": "apple" (position 0) sorts before "pineapple" (position 4). A
     * null row or null text counts as position 0, and equal positions return 0; sortedWith is
     * stable, so tied rows keep their filter order.
     */
    class SearchResultComparator(private val searchText: String): Comparator<RestApiDataItem> {
            override fun compare(obj1: RestApiDataItem?, obj2: RestApiDataItem?): Int {
                val index1 = obj1?.text?.indexOf(searchText) ?: 0
                val index2 = obj2?.text?.indexOf(searchText) ?: 0
                return when {
                    index1 < index2 -> -1
                    obj1?.text?.indexOf(searchText) ?: 0 > obj2?.text?.indexOf(searchText) ?: 0 -> 1
                    else -> 0
                }
            }
    }

    /**
     * Filters in memory with a case-insensitive contains and skips rows with null or empty text.
     * The size check runs after each add, so scanning stops as soon as the 50th match is stored.
     */
    private fun performRESTApiSearch(searchText: String){
        // This id replaces the one startSearch just stored; no response check uses it on this
        // path, because the result is built synchronously.
        val currentSearchId = SnapUtils.getTimestampString()
        latestSearchId = currentSearchId
        val filteredDataArray = ArrayList<RestApiDataItem>()
        
        for (apiDataItem in externalWidgetConfig.restApiDataSource) {
            if (!apiDataItem.text.isNullOrEmpty() && apiDataItem.text.toString().lowercase(Locale.ROOT).contains(searchText, ignoreCase = true)) {
                filteredDataArray.add(apiDataItem)
            }
            if(filteredDataArray.size >= 50) {
                break
            }
        }

        // Sorting happens after the cap, so the 50 rows kept are the first matches in source
        // order, which are then reordered by match position. Each row becomes a map with "id",
        // "value" and "text" keys, the shape readIntent set up for selection and chips.
        val serializedFilteredDataArray = arrayListOf<Map<String, String>>()
        filteredDataArray.sortedWith(SearchResultComparator(searchText)).forEach { dataSet ->
            val mappedData = mutableMapOf<String, String>()
            mappedData["id"] = dataSet.id
            mappedData["value"] = dataSet.value.toString()
            mappedData["text"] = dataSet.text
            serializedFilteredDataArray.add(mappedData)
        }
        // The result goes straight to updateSearchResultsUI with no staleness check.
        this.currentSearchResults = SearchResults(currentSearchId, 2, serializedFilteredDataArray.toTypedArray())
        updateSearchResultsUI()
    }

    /**
     * Stores a fresh id in latestSearchId before dispatching, so any data source answer still in
     * flight for earlier text no longer matches. A mode other than restAPI or dataSource starts no
     * search.
     */
    fun startSearch(searchText: String) {
        val currentSearchId = SnapUtils.getTimestampString()
        latestSearchId = currentSearchId

        if(ExternalWidgetConfig.DataSourceMode.restAPI == dataSource){
            performRESTApiSearch(searchText)
        } else if (ExternalWidgetConfig.DataSourceMode.dataSource == dataSource) {
            performDataSourceSearch(searchText)
        }
    }

    /**
     * Handles three states: empty text goes to showEmptyListingUI, an empty data array shows the
     * no-results view, and anything else shows the list and title and builds or refreshes the list
     * for the current mode. Clearing the field does not change latestSearchId, so the text check
     * is what keeps a late data source answer for the last text from showing rows again.
     */
    private fun updateSearchResultsUI() {
        val searchResultsView = getCorrectSearchResultsUI()
        val listViewForFilteredData = getCorrectListView()
        val textViewForSelectPromptMessage = getCorrectTitleView()
        val noResultsView = getCorrectNoSearchResultsUI()
        searchResultsView?.visibility = View.VISIBLE
        // Before the first result, the property is still uninitialised, so an empty list is not
        // taken as "no results". Empty input is checked before an empty result set.
        if(binding.searchEditText.text.toString().isEmpty()){
            showEmptyListingUI()
        } else if (this::currentSearchResults.isInitialized && this.currentSearchResults.data.isEmpty()) {
            noResultsView?.visibility = View.VISIBLE
            listViewForFilteredData?.visibility = View.GONE
            textViewForSelectPromptMessage?.visibility = View.GONE
        } else {
            noResultsView?.visibility = View.GONE
            listViewForFilteredData?.visibility = View.VISIBLE
            textViewForSelectPromptMessage?.visibility = View.VISIBLE

            // Each of the four setup methods creates its adapter on first use and only refreshes
            // it afterwards.
            if(ExternalWidgetConfig.DataSourceMode.restAPI == dataSource) {
                if(SINGLE_SELECT_MODE == dataSelectMode) {
                    initRestAPIDataSourceSingleSelectUI()
                } else if(MULTI_SELECT_MODE == dataSelectMode) {
                    initRestApiSourceMultiSelectUI()
                }
            } else if(ExternalWidgetConfig.DataSourceMode.dataSource == dataSource) {
                 if(SINGLE_SELECT_MODE == dataSelectMode) {
                    initOtherDataSourceSingleSelectUI()
                } else if(MULTI_SELECT_MODE == dataSelectMode) {
                     initOtherDataSourceMultiSelectUI()
                }
            }
        }
    }


    /**
     * Used for blank input: the list, title and no-results view are hidden while the container
     * stays visible, and the bottom bar is kept only if something is selected, so earlier picks
     * can still be confirmed.
     */
    fun showEmptyListingUI(){
        val listViewForFilteredData = getCorrectListView()
        val textViewForSelectPromptMessage = getCorrectTitleView()
        val bottomButtonsLayout = getCorrectLowerButtonUI()
        getCorrectSearchResultsUI()?.visibility = View.VISIBLE
        textViewForSelectPromptMessage?.visibility = View.GONE
        listViewForFilteredData?.visibility = View.GONE

        if(AppState.hasAnySelection){
            bottomButtonsLayout?.visibility = View.VISIBLE
        } else {
            bottomButtonsLayout?.visibility = View.GONE
        }
        getCorrectNoSearchResultsUI()?.visibility = View.GONE
    }

    /**
     * Returns early when there are no results yet. The first call builds the adapter with this
     * screen's config and themeColor and wires its listener. Later calls post the refresh 100 ms
     * ahead and skip it if the RecyclerView is computing layout at that moment, so that refresh
     * does not run until the next call.
     */
    private fun initRestApiSourceMultiSelectUI() {
        if (!this::currentSearchResults.isInitialized) return
        val data = this.currentSearchResults

        binding.restApiMultiSelectRecyclerView.visibility = View.VISIBLE
        binding.restApiMultiSelectTitle.visibility = View.VISIBLE
        if (binding.restApiMultiSelectRecyclerView.adapter == null) {
            binding.restApiMultiSelectRecyclerView.adapter = OtherDataSourceMultiSelectAdapter(data, this, externalWidgetConfig, themeColor, object : OtherDataSourceMultiSelectAdapter.MultiSelectListener {
                // Order of steps: update AppState, redraw the chips, update the bottom bar, then
                // refresh the list.
                override fun onItemSelected(uniqueKeyValue: String, selected: Boolean) {
                    updateSelection(uniqueKeyValue, selected)
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
            })
            binding.restApiMultiSelectRecyclerView.layoutManager = LinearLayoutManager(this)
        } else {
            binding.restApiMultiSelectRecyclerView.postDelayed(Runnable {
                if(!binding.restApiMultiSelectRecyclerView.isComputingLayout) {
                    val adapter = binding.restApiMultiSelectRecyclerView.adapter as OtherDataSourceMultiSelectAdapter
                    // The runnable reads currentSearchResults when it runs, not the data captured
                    // above, so a newer result that arrived during the delay is the one shown.
                    adapter.updateSearchResults(this.currentSearchResults)
                }
            }, 100)
        }
    }

    /**
     * Unselect: the first stored row whose unique-key value equals uniqueKeyValue is removed
     * together with its tag, and List.remove takes the first equal entry. Select: nothing is
     * stored when the tag is already present; otherwise the row is looked up in
     * currentSearchResults and appended with its tag, so both lists grow in step. In every case
     * the change is broadcast and the selection flag is set from whether any row remains.
     */
    fun updateSelection(uniqueKeyValue: String, selected: Boolean) {
        var selectedOrUnselectedResult = emptyMap<String, String>()
        if(!selected){
            // remove the tagged data, multi select, single select
            for (preSelectedData in AppState.selectedData) {
                if ((preSelectedData[externalWidgetConfig.widgetConfiguration.uniqueKey]) == uniqueKeyValue) {
                    selectedOrUnselectedResult = preSelectedData
                    break
                }
            }
            AppState.selectedData.remove(selectedOrUnselectedResult)
            AppState.selectedDataTags.remove(uniqueKeyValue)
        } else {
            if (!AppState.selectedDataTags.contains(uniqueKeyValue)) {
                // Adding reads currentSearchResults, so selecting needs a result set; removal does
                // not, which lets chip close icons work before any search.
                for (newData in currentSearchResults.data) {
                    if ((newData[externalWidgetConfig.widgetConfiguration.uniqueKey]) == uniqueKeyValue) {
                        selectedOrUnselectedResult = newData
                        break
                    }
                }
                AppState.selectedData.add(selectedOrUnselectedResult)
                AppState.selectedDataTags.add(uniqueKeyValue)
            }
        }
        sendSelectionChangesResponse(selected, selectedOrUnselectedResult)
        AppState.setSelectionChanged(AppState.selectedData.isNotEmpty())
    }

    /**
     * Follows the same create-once, refresh-later pattern as initRestApiSourceMultiSelectUI, on
     * the data source views.
     */
    private fun initOtherDataSourceMultiSelectUI() {
        if (!this::currentSearchResults.isInitialized) return
        val data = this.currentSearchResults

        binding.multiSelectRecyclerView.visibility = View.VISIBLE
        binding.multiSelectTitle.visibility = View.VISIBLE
        if (binding.multiSelectRecyclerView.adapter == null) {
            binding.multiSelectRecyclerView.adapter = OtherDataSourceMultiSelectAdapter(data, this, externalWidgetConfig, themeColor, object : OtherDataSourceMultiSelectAdapter.MultiSelectListener {
                override fun onItemSelected(uniqueKeyValue: String, selected: Boolean) {
                    updateSelection(uniqueKeyValue, selected)
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
            })
            binding.multiSelectRecyclerView.layoutManager = LinearLayoutManager(this)
            binding.addSingleSelectDataSourceBtn.setOnClickListener {
                sendSuccessResponse()
            }
        } else {
            binding.multiSelectRecyclerView.postDelayed(Runnable {
                if(!binding.multiSelectRecyclerView.isComputingLayout) {
                    val adapter = binding.multiSelectRecyclerView.adapter as OtherDataSourceMultiSelectAdapter
                    adapter.updateSearchResults(this.currentSearchResults)
                }
            }, 100)
        }
    }

    /**
     * Unlike the multi-select lists, the refresh here happens at once, without a delayed post; the
     * confirm button is wired together with the adapter.
     */
    private fun initRestAPIDataSourceSingleSelectUI() {
        if (!this::currentSearchResults.isInitialized) return
        val data = this.currentSearchResults

        binding.singleSelectRestApiResultsLayout.visibility = View.VISIBLE
        binding.restApiSingleSelectTitle.visibility = View.VISIBLE
        if (binding.restApiSingleSelectRecyclerView.adapter == null) {
            binding.restApiSingleSelectRecyclerView.adapter = OtherDataSourceSingleSelectAdapter(data, this, externalWidgetConfig, object : OtherDataSourceSingleSelectAdapter.SingleSelectListener {
                override fun onItemSelected(uniqueKeyValue: String, selected: Boolean) {
                    // When a pick is already held, AppState.disableSelectionChange is called
                    // before updateSelection records the new one.
                    if (AppState.hasAnySelection) AppState.disableSelectionChange()
                    updateSelection(uniqueKeyValue, selected)
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
            })
            binding.restApiSingleSelectRecyclerView.layoutManager = LinearLayoutManager(this)
            binding.addRestApiSingleSelectBtn.setOnClickListener {
                sendSuccessResponse()
            }
        } else {
            (binding.restApiSingleSelectRecyclerView.adapter as OtherDataSourceSingleSelectAdapter).updateSearchResults(data)
        }
    }

    /**
     * Same single-select pattern as initRestAPIDataSourceSingleSelectUI, on the data source views.
     */
    private fun initOtherDataSourceSingleSelectUI() {
        if (!this::currentSearchResults.isInitialized) return
        val data = this.currentSearchResults

        binding.singleSelectRecyclerView.visibility = View.VISIBLE
        binding.singleSelectTitle.visibility = View.VISIBLE
        if (binding.singleSelectRecyclerView.adapter == null) {
            binding.singleSelectRecyclerView.adapter = OtherDataSourceSingleSelectAdapter(data, this, externalWidgetConfig, object : OtherDataSourceSingleSelectAdapter.SingleSelectListener {
                override fun onItemSelected(uniqueKeyValue: String, selected: Boolean) {
                    if (AppState.hasAnySelection) AppState.disableSelectionChange()
                    updateSelection(uniqueKeyValue, selected)
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
            })
            binding.singleSelectRecyclerView.layoutManager = LinearLayoutManager(this)
            binding.addSingleSelectDataSourceBtn.setOnClickListener {
                sendSuccessResponse()
            }
        } else {
            (binding.singleSelectRecyclerView.adapter as OtherDataSourceSingleSelectAdapter).updateSearchResults(data)
        }
    }

    /**
     * The response carries every row in AppState.selectedData, in order, as JSON under
     * INTENT_EXTRA_SEARCH_RESULT on the intent that started the activity, returned with RESULT_OK;
     * AppState.disableSelectionChange runs before finish.
     */
    private fun sendSuccessResponse() {
        val selectedDataResult = AppState.selectedData.toTypedArray()
        val responseObject = DataSourceResponse(externalWidgetConfig.widgetDataGenyId, selectedDataResult, false,false)
        val externalWidgetIntent = intent
        Logger.logDebug("[ExternalWidgetActivity][sendDataSourceSingleSelectSearchResultSuccessResponse] result : " + gsonHelper.toJson(responseObject))
        externalWidgetIntent.putExtra("INTENT_EXTRA_SEARCH_RESULT", gsonHelper.toJson(responseObject))
        setResult(RESULT_OK, intent)
        AppState.disableSelectionChange()
        finish()
    }

    /**
     * Cancel also returns RESULT_OK. It differs from the success response only by the empty row
     * array and the fourth constructor argument, which is true here and false in
     * sendSuccessResponse.
     */
    private fun sendCancelResponse() {
        val responseObject = DataSourceResponse(externalWidgetConfig.widgetDataGenyId, arrayOf(), false,true)

        intent.putExtra("INTENT_EXTRA_SEARCH_RESULT", gsonHelper.toJson(responseObject))
        setResult(RESULT_OK, intent)
        AppState.disableSelectionChange()
        finish()
    }

    /**
     * Sent on each selection change while the screen is still open: the JSON of
     * SelectionChangedResponse goes under "RESULT" in a map sent as the
     * "EXTERNAL_WIDGET_SELECTION_CHANGE_DATA" message. added is the selected flag, so an unselect
     * sends false with the removed row.
     */
    private fun sendSelectionChangesResponse(added: Boolean, selectionData: Map<String, String>) {
        val responseObject = SelectionChangedResponse(externalWidgetConfig.widgetDataGenyId, selectionData, added)

        val responseObjectString = gsonHelper.toJson(responseObject)

        val externalWidgetSelectionObserverPayload = mutableMapOf<String, Any>()
        externalWidgetSelectionObserverPayload["RESULT"] = responseObjectString

        messengerUtils.sendMessage("EXTERNAL_WIDGET_SELECTION_CHANGE_DATA", externalWidgetSelectionObserverPayload)
    }

    /**
     * Each getCorrect lookup maps the pair of dataSelectMode and dataSource to one of four views;
     * any other pair yields null, and callers use safe calls, so nothing is toggled. The five
     * lookups must stay in step when a mode is added.
     */
    private fun getCorrectListView(): View? {
        return when {
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.singleSelectRecyclerView
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.multiSelectRecyclerView
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.restApiSingleSelectRecyclerView
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.restApiMultiSelectRecyclerView
            else -> null
        }
    }

    /**
     * The bottom bar, toggled by hasAnySelection in handleLowerButtonUI and showEmptyListingUI.
     */
    private fun getCorrectLowerButtonUI(): View? {
        return when {
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.bottomBarSingleSelectDataSource
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.bottomBarDataSourceMultiSelect
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.singleSelectRestApiBottomBar
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.bottomBarRestAPIMultiSelect
            else -> null
        }
    }

    /**
     * The outer results container, made visible by initUIWithPreSelectedData,
     * updateSearchResultsUI and showEmptyListingUI.
     */
    private fun getCorrectSearchResultsUI(): View? {
        return when {
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.singleSelectSearchResultsLayout
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.multiSelectSearchResultLayout
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.singleSelectRestApiResultsLayout
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.multiSelectRestApiResultsLayout
            else -> null
        }
    }

    /**
     * The title above the list, shown with results and hidden for empty input or an empty result
     * set.
     */
    private fun getCorrectTitleView(): View? {
        return when {
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.singleSelectTitle
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.multiSelectTitle
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.restApiSingleSelectTitle
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.restApiMultiSelectTitle
            else -> null
        }
    }

    /**
     * The no-results view, shown only when a finished search returned an empty data array.
     */
    private fun getCorrectNoSearchResultsUI(): View? {
        return when {
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.singleSelectDataSourceNoResultsLayout
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.multiSelectDataSourceNoResultsLayout
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.singleSelectRestAPINoResultsLayout
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.multiSelectRestAPINoResultsLayout
            else -> null
        }
    }

    /**
     * Unlike the other lookups, this one has a side effect: in the two multi-select modes it also
     * makes the wrapper around the chip group visible. hideChips depends on hiding that wrapper
     * after calling it.
     */
    private fun getChipGroup(): ChipGroup? {
        return when {
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> binding.dataSourceSingleSelectSelectedItemsChipGroup
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) -> {
                binding.multiSelectSearchResultsChipsLayout.visibility = View.VISIBLE
                binding.dataSourceMultiSelectSelectedItemsChipGroup
            }
            (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> binding.restApiSingleSelectSelectedItemsChipGroup
            (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) -> {
                val chipGroup = binding.restApiMultiSelectSelectedItemsChipGroup
                binding.chipsLayout.visibility = View.VISIBLE
                chipGroup
            }
            else -> null
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates: 1.5 dp at density 2.0 gives 3,
     * and 1 dp at density 1.5 gives 1.5, cut to 1.
     */
    fun convertDpToPx(dp:Float):Int{
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,resources.displayMetrics).toInt()
    }

    /**
     * No-op here; the status bar colour is set by setStatusBarBackgroundColor from applyTheme.
     */
    override fun updateStatusBarTheme(statusBarColor: String?) {

    }

    /**
     * A null baseColor falls back to primary_color, and Color.parseColor throws on an unparseable
     * one, unlike the status bar colour below. Each background is mutated before tinting so the
     * change stays on this view and not on others sharing the same drawable state; the casts need
     * these backgrounds to be GradientDrawable.
     */
    override fun applyTheme(baseColor: String?, statusBarBackgroundColor: String?) {
        val baseColorInt = if (baseColor != null) Color.parseColor(baseColor) else resources.getColor(R.color.primary_color)
        binding.cancelSearchBtn.setTextColor(baseColorInt)
        //multi select UI
        val addDataSourceMultiSelectBg = binding.addDataSourceMultiSelectBtn.background.mutate() as GradientDrawable
        addDataSourceMultiSelectBg.setColor(baseColorInt)
        binding.addDataSourceMultiSelectBtn.background = addDataSourceMultiSelectBg
        val clearDataSourceMultiSelectBg = binding.clearDataSourceMultiSelectBtn.background.mutate() as GradientDrawable
        // Clear buttons get a 1 dp outline and coloured text, while add buttons get a filled
        // background.
        clearDataSourceMultiSelectBg.setStroke(convertDpToPx(1f), baseColorInt)
        binding.clearDataSourceMultiSelectBtn.background = clearDataSourceMultiSelectBg
        binding.clearDataSourceMultiSelectBtn.setTextColor(baseColorInt)

        val addRestApiMultiSelectBg = binding.addRestApiMultiSelectBtn.background.mutate() as GradientDrawable
        addRestApiMultiSelectBg.setColor(baseColorInt)
        binding.addRestApiMultiSelectBtn.background = addRestApiMultiSelectBg
        val clearRestApiMultiSelectBg = binding.clearRestApiMultiSelectBtn.background.mutate() as GradientDrawable
        clearRestApiMultiSelectBg.setStroke(convertDpToPx(1f), baseColorInt)
        binding.clearRestApiMultiSelectBtn.background = clearRestApiMultiSelectBg
        binding.clearRestApiMultiSelectBtn.setTextColor(baseColorInt)

        // single select UI
        val addSingleSelectDataSourceBg = binding.addSingleSelectDataSourceBtn.background.mutate() as GradientDrawable
        addSingleSelectDataSourceBg.setColor(baseColorInt)
        binding.addSingleSelectDataSourceBtn.background = addSingleSelectDataSourceBg

        val addRestApiSingleSelectBg = binding.addRestApiSingleSelectBtn.background.mutate() as GradientDrawable
        addRestApiSingleSelectBg.setColor(baseColorInt)
        binding.addRestApiSingleSelectBtn.background = addRestApiSingleSelectBg

        val drawableStroke = binding.searchTextLayout?.background?.mutate() as GradientDrawable
        drawableStroke.setStroke(convertDpToPx(1.5f),baseColorInt)
        binding.searchTextLayout?.background = drawableStroke

        setStatusBarBackgroundColor(statusBarBackgroundColor)
        // themeColor keeps the given string; with no baseColor it holds the fallback as a decimal
        // integer string, for example -16777216 for opaque black, not a #-hex value.
        if(baseColor != null) {
            this.themeColor = baseColor
        } else {
            this.themeColor = resources.getColor(R.color.primary_color).toString()
        }
    }

    /**
     * An empty, null or unparseable colour becomes 0, which is fully transparent, and a parse
     * failure is logged; the result goes to changeStatusBarColorWithoutToolBar with the root and
     * status bar views.
     */
    private fun setStatusBarBackgroundColor(statusBarBackgroundColor: String?) {
        val color = if (!statusBarBackgroundColor.isNullOrEmpty()) {
            try {
                Color.parseColor(statusBarBackgroundColor)
            } catch (e: Exception) {
                Logger.logException("[ExternalWidgetActivity][setStatusBarBackgroundColor] Exception occurred while parsing color", e)
                0
            }
        } else {
            0
        }
        changeStatusBarColorWithoutToolBar(color, binding.rootActivityExternalWidget, binding.statusBarViewExternalWidgetActivity)
    }

    /**
     * This and the two overrides below are listener callbacks with no action on this screen.
     */
    override fun applyThemeToIntents(baseColor:String?, statusBarBackgroundColor:String?, intent:Intent?) {
    }

    override fun loadAppAssets(finalAssets: List<AppAsset>?, nonFinalAssets: List<AppAsset>?) {
    }

    override fun updateSplash(splashColor:String?, splashImagePath:String?, splashImage:String?){

    }

    /**
     * Shows the bottom bar only while a selection exists and, each time it finds one, assigns
     * click listeners again, replacing the earlier ones. Single-select REST mode has no branch
     * here; its confirm button is wired in initRestAPIDataSourceSingleSelectUI.
     */
    private fun handleLowerButtonUI() {
        val bottomButtonsLayout = getCorrectLowerButtonUI()

        if(AppState.hasAnySelection) {
            bottomButtonsLayout?.visibility = View.VISIBLE

            // Handle common button functionality
            if (SINGLE_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) {
                binding.addSingleSelectDataSourceBtn.setOnClickListener {
                    sendSuccessResponse()
                }
            } else if (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.dataSource) {
                binding.addDataSourceMultiSelectBtn.setOnClickListener {
                    // finish() does not end this block, so the refresh calls below still run on
                    // the closing screen.
                    sendSuccessResponse()
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
                binding.clearDataSourceMultiSelectBtn.setOnClickListener {
                    // Clear calls AppState.disableSelectionChange, then redraws the chips, bottom
                    // bar and list from whatever AppState then holds.
                    AppState.disableSelectionChange()
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
            } else if (MULTI_SELECT_MODE == dataSelectMode && dataSource == ExternalWidgetConfig.DataSourceMode.restAPI) {
                binding.addRestApiMultiSelectBtn.setOnClickListener {
                    sendSuccessResponse()
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
                binding.clearRestApiMultiSelectBtn.setOnClickListener {
                    AppState.disableSelectionChange()
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
            }
        } else {
            bottomButtonsLayout?.visibility = View.GONE
        }
    }

    /**
     * Calling getChipGroup first shows the multi-select wrapper, so the wrapper is hidden
     * afterwards, below. The chips are removed, not only hidden.
     */
    private fun hideChips() {
        val chipGroup = getChipGroup()
        chipGroup?.removeAllViews()
        chipGroup?.visibility = View.GONE

        if (dataSource == ExternalWidgetConfig.DataSourceMode.dataSource && dataSelectMode == MULTI_SELECT_MODE) {
            binding.multiSelectSearchResultsChipsLayout.visibility = View.GONE
        } else if(dataSource == ExternalWidgetConfig.DataSourceMode.restAPI && dataSelectMode == MULTI_SELECT_MODE){
            binding.chipsLayout.visibility = View.GONE
        }
    }

    /**
     * Mirrors hideChips; for the multi-select modes getChipGroup has already shown the wrapper,
     * and it is set visible again here.
     */
    private fun showChips() {
        val chipGroup = getChipGroup()
        chipGroup?.visibility = View.VISIBLE

        if (dataSource == ExternalWidgetConfig.DataSourceMode.dataSource && dataSelectMode == MULTI_SELECT_MODE) {
            binding.multiSelectSearchResultsChipsLayout.visibility = View.VISIBLE
        } else if(dataSource == ExternalWidgetConfig.DataSourceMode.restAPI && dataSelectMode == MULTI_SELECT_MODE){
            binding.chipsLayout.visibility = View.VISIBLE
        }
    }

    private fun setTypeface() {
        // Runs in onCreate before any chip exists, so every chip created later can pick up the
        // font.
        typeface = TypefaceProvider().getTypeface()
    }

    /**
     * The tag holds the row's unique-key value, which the close listener in
     * showSelectedDataInChips passes to updateSelection. Long text ends in an ellipsis, and chips
     * are not checkable, so a tap does not toggle them.
     */
    private fun createChip(chipTitle: String, id: String): Chip {
        return Chip(this).apply {
            text = chipTitle
            ellipsize = TextUtils.TruncateAt.END
            isCloseIconVisible = true
            isCheckable = false
            tag = id

            closeIcon = getDrawable(R.drawable.close)

            shapeAppearanceModel = ShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, 10f)
                .build()
            // The qualified this reads the activity's typeface field, not the Chip's own typeface
            // property.
            this@ExternalWidgetActivity.typeface?.let {
                setTypeface(it)
            }
        }
    }

    /**
     * Rebuilds the chips from scratch on each call: the bottom bar is updated first; with no
     * selection the chips are cleared and hidden, otherwise each row in AppState.selectedData gets
     * a chip.
     */
    private fun showSelectedDataInChips() {
        handleLowerButtonUI()

        if(!AppState.hasAnySelection) {
            hideChips()
            return
        }

        val chipGroup = getChipGroup()
        chipGroup?.removeAllViews()

        showChips()

        // Chip text fills the template with the row's value for each placeholder key, after
        // lowercasing the format, which also turns %S into %s. Example: format "%s (%s)" with keys
        // name and code and a row of name Oslo and code OSL gives "Oslo (OSL)"; a missing key
        // gives the text "null". In REST mode the template is "%s" with key text.
        AppState.selectedData.forEachIndexed { index, resultData ->
            val chipText = externalWidgetConfig.dataSourceTemplateNativeChip.placeholders.let{ keys ->
                val values = Array(keys.size) { "" }
                keys.forEachIndexed { index, key ->
                    values[index] = resultData[key].toString()
                }
                String.format(externalWidgetConfig.dataSourceTemplateNativeChip.format.lowercase(), *values)
            }
            // The bound check keeps get(index) in range; a row without a tag at the same index
            // gets no chip.
            if(index < AppState.selectedDataTags.size) {
                val chip = createChip(
                    chipText,
                    AppState.selectedDataTags.get(index)
                )

                chip.setOnCloseIconClickListener {
                    // The tag set in createChip names the row; the close icon unselects it, then
                    // redraws the chips, bottom bar and list.
                    updateSelection(it.tag as String, false)
                    showSelectedDataInChips()
                    handleLowerButtonUI()
                    updateSearchResultsUI()
                }
                chipGroup?.addView(chip)
            }
        }
    }

    /**
     * Looks up the app config provider for this device, app and environment and passes this
     * activity as the AppRenderListener, whose applyTheme and other overrides above are the
     * callbacks; it is called from readIntent and after each orientation rebuild.
     */
    private fun applyAppTheme(){
        contractManager.getAppConfigProvider(deviceId, appId, environmentId).applyAppTheme(deviceId, appId, environmentId, this)
    }
}
