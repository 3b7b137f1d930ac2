/*
 * Runs a screen where the user finds groups and picks one or several, then hands the picks back to
 * the caller. Start-up values come from the intent extras or from saved state. The groups chosen
 * beforehand arrive as JSON. An empty search shows stored suggestions, and any other text asks the
 * server through a task queued in the task pool. The groups list feeds the main adapter and
 * selectedGroups feeds a horizontal list of chosen groups. A tap in either list updates both
 * lists, their isSelected flags and both views, and sends a selection-change message. The add
 * button returns the whole selection in the result intent, and saved state writes it in the same
 * {"value": [...]} shape that start-up reads back.
 */
package net.quaritor.snap.ui.activities.usergrouplist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import callbacks.ResponseCallback
import com.google.gson.reflect.TypeToken
import com.google.inject.Inject
import contract.ContractManager
import dialogs.DialogStyle
import app.form.FormValue
import app.form.Group
import grouplist.GroupListRequest
import grouplist.GroupListResponse
import grouplist.GroupListResult
import messaging.MessengerUtils
import net.quaritor.snap.R
import net.quaritor.snap.database.UserListPreferenceDao
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.deployment.DeploymentInfoProvider
import net.quaritor.snap.module.grouplist.executors.GroupListExecutor
import net.quaritor.snap.module.grouplist.executors.GroupListTask
import net.quaritor.snap.module.multiapps.MultiAppsManager
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.ui.activities.UserListSelector
import net.quaritor.snap.ui.adapters.SelectedUsersListAdapter
import net.quaritor.snap.ui.adapters.UsersListAdapter
import net.quaritor.snap.utils.DialogHelper
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkHelper
import net.quaritor.snap.utils.SnapUtils
import org.json.JSONException
import userlist.UserListItem
import app.widget2.WidgetTypes
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

class GroupListActivity : UserGroupListBaseActivity() {
    private var listAdapter: UsersListAdapter? = null
    private lateinit var groupListSelector: UserListSelector
    private lateinit var selectedGroupListSelector: UserListSelector
    private var selectedListAdapter: SelectedUsersListAdapter? = null
    /**
     * Rows of the main list: an optional TITLE row followed by VALUE rows. This same list object
     * is handed to UsersListAdapter, so it is changed in place rather than replaced.
     */
    private val groups: MutableList<UserListItem> = ArrayList<UserListItem>()
    /**
     * The current selection, shown in the horizontal list. Rows are matched to rows in groups by
     * group id, never by object identity, so the two lists stay linked after groups is rebuilt.
     */
    private val selectedGroups: MutableList<UserListItem> = ArrayList<UserListItem>()

    /**
     * When false, a new pick replaces the whole selection. When true, each tap toggles one group.
     */
    private var allowMultipleSelection = false
    /**
     * JSON object whose "value" array holds the groups chosen before this screen opened.
     */
    private var selectedGroupsFromJS: String? = null
    private var appId: String? = null
    private var envId: String? = null
    private var deviceId: String? = null
    private var widgetDataGenyId: String? = null
    private var appVersion: String? = null

    @Inject
    lateinit var contractManager: ContractManager

    @Inject
    lateinit var deploymentUrlUtils: DeploymentInfoProvider

    @Inject
    lateinit var multiAppsManager: MultiAppsManager

    @Inject
    lateinit var taskPoolManager: TaskPoolManager

    @Inject
    lateinit var gsonHelper: GsonHelper

    @Inject
    lateinit var dialogHelper: DialogHelper

    @Inject
    lateinit var messengerUtils: MessengerUtils

    @Inject
    lateinit var networkHelper: NetworkHelper

    @Inject
    lateinit var userListPreferenceDao: UserListPreferenceDao

    /**
     * Members must be injected before getDataFromIntent runs, because it uses contractManager,
     * gsonHelper and userListPreferenceDao. With no extras, nothing is loaded and no listeners are
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceLocator.getInstance().injector.injectMembers(this)
        intent.extras?.let {
            getDataFromIntent(it)
        }
    }

    /**
     * Reads the same keys that onSaveInstanceState writes, so a recreated screen rebuilds its
     * selection and list as on first start.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        getDataFromIntent(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Placeholder group with empty fields, used as the value of TITLE rows, which stand for no
     * real group.
     */
    private fun getEmptyGroupListValue(): Group {
        return Group("", "", "")
    }

    /**
     * The order matters here. The preselected groups are parsed before searchGroupData(""), so
     * that updateGroupListWithSelectedList can tick them when the first list is built. The ids
     * must be read first, because both the suggestion lookup and the server request need them.
     */
    private fun getDataFromIntent(bundle: Bundle) {
        appId = bundle.getString("appId")
        envId = bundle.getString("environmentId")
        deviceId = bundle.getString("deviceId")
        widgetDataGenyId = bundle.getString("widgetDataGenyId")
        appVersion = bundle.getString("appVersion")
        allowMultipleSelection = bundle.getBoolean("allowMultipleSelection", false)
        selectedGroupsFromJS = bundle.getString("selectedGroups")
        val isAddButtonVisible = bundle.getBoolean("isAddButtonVisible", false)
        bundle.getString("searchText")?.let { searchText ->
            if (searchText.isNotEmpty()) {
                handleEditText(searchText)
            }
        }
        initListeners()
        displayAddButton(isAddButtonVisible)
        displaySelectedGroupsFromJS(selectedGroupsFromJS)
        searchGroupData("")
        applyAppTheme(
            appId,
            envId,
            deviceId,
            contractManager
        )
    }

    /**
     * Resets the selection and refills it from the JSON. Each group becomes an already selected
     * VALUE row. If the array is empty, the selection stays empty and the horizontal list is not
     * refreshed here.
     */
    private fun displaySelectedGroupsFromJS(selectedGroupJson: String?) {
        selectedGroups.clear()
        val selectedGroupObjectResponse =
            gsonHelper.toJsonObject(selectedGroupJson)
        val selectedJsonArray = selectedGroupObjectResponse.getJSONArray("value")
        if (selectedJsonArray.length() != 0) {
            val typeListType: Type =
                GroupListValueTypeToken().type
            val mapResponse =
                gsonHelper.fromJson<Any>(
                    selectedJsonArray.toString(),
                    typeListType
                )
            (mapResponse as ArrayList<Group>).takeIf { it.isNotEmpty() }?.let { list ->
                var colourCode = UserListItem.ColourCode.NONE
                for (group in list) {
                    // Each row's colour code is derived from the previous row's code, starting
                    // from NONE, so consecutive rows get successive codes.
                    colourCode = getColourCodes(colourCode)
                    selectedGroups.add(
                        UserListItem(
                            UserListItem.ItemType.VALUE,
                            "All Groups",
                            group,
                            colourCode,
                            true,
                            WidgetTypes.WidgetType.GROUP_LIST.value
                        )
                    )
                }
                // Installs the selector for the horizontal list and shows it. It must come after
                // the rows are added.
                updateSelectedGroupList()
            }
        }
    }

    /**
     * Clears isSelected only on rows whose group id equals the tapped group's id, and leaves other
     * picks ticked. The caller then re-ticks the group unless it was already in selectedGroups, so
     * the net effect is a toggle of one group.
     */
    private fun handleMultipleSelection(selectedUserUIModel: UserListItem) {
        for (item in groups) {
            if (item.itemType == UserListItem.ItemType.VALUE && getGroupListValue(
                    item.value
                ).id
                    .equals(
                        getGroupListValue(
                            selectedUserUIModel.value
                        ).id
                    )
            ) {
                if (item.isSelected) {
                    item.isSelected = false
                }
            }
        }
    }

    /**
     * Clears the tick on every VALUE row, because in single mode at most one group may stay
     * ticked.
     */
    private fun handleSingleSelection() {
        for (item in groups) {
            if (item.itemType == UserListItem.ItemType.VALUE) {
                if (item.isSelected) {
                    item.isSelected = false
                }
            }
        }
    }

    /*
         This method is used for search when a text is entered in search view
        */
    fun searchGroupData(searchText: String) {
        clearGroupList()
        if (searchText.length == 0) {
            /*
                 If search key is blank, we load suggested list and update the adapter
                */
            val suggestionList: List<UserListItem> = loadSuggestionsFromDB()
            if (suggestionList.isEmpty()) {
                callGroupListAPI(searchText)
            } else {
                clearGroupList()
                groups.addAll(suggestionList)
                updateGroupListWithSelectedList()
                loadGroupList()
            }
        } else {
            /*
                  If search text is not blank, we call the Geny api to get new list
                  and update the adapter
                */
            callGroupListAPI(searchText)
        }
    }

    /**
     * Stored suggestions are shown in the reverse of the order getUserListPreference returns them. The
     * "Suggestions" title is added only when there is at least one entry, so an empty store yields
     * an empty list and searchGroupData falls back to the server.
     */
    private fun getSuggestionsFromDB(
        appId: String,
        envId: String,
        widgetDataGenyId: String,
        deviceId: String
    ): List<UserListItem> {
        // Returns the stored entries for this app, environment, widget and device.
        val suggestionsDBList: ArrayList<FormValue> =
            userListPreferenceDao.getUserListPreference(
                appId,
                envId,
                widgetDataGenyId,
                deviceId
            )
        val suggestionsUIModelList: MutableList<UserListItem> =
            ArrayList<UserListItem>()
        if (suggestionsDBList.isNotEmpty()) {
            // For example, stored entries [A, B, C] become a "Suggestions" title followed by C, B,
            // A.
            suggestionsDBList.reverse()
            var colourCode = UserListItem.ColourCode.NONE
            suggestionsUIModelList.add(
                UserListItem(
                    UserListItem.ItemType.TITLE,
                    "Suggestions",
                    getEmptyGroupListValue(),
                    colourCode,
                    false,
                    WidgetTypes.WidgetType.GROUP_LIST.value
                )
            )
            for (group in suggestionsDBList) {
                colourCode = getColourCodes(colourCode)
                suggestionsUIModelList.add(
                    UserListItem(
                        UserListItem.ItemType.VALUE,
                        "Suggestions",
                        group as FormValue,
                        colourCode,
                        false,
                        WidgetTypes.WidgetType.GROUP_LIST.value
                    )
                )
            }
        }
        return suggestionsUIModelList
    }

    /**
     * Returns an empty list when any of the four ids is null. searchGroupData then falls back to
     * the server.
     */
    private fun loadSuggestionsFromDB(): MutableList<UserListItem> {
        val suggestionsFromDataBase: MutableList<UserListItem> = ArrayList<UserListItem>()
        if (appId != null && envId != null && deviceId != null && widgetDataGenyId != null) {
            val result: List<UserListItem> = getSuggestionsFromDB(
                appId!!,
                envId!!,
                widgetDataGenyId!!,
                deviceId!!
            )
            if (result.isNotEmpty()) {
                suggestionsFromDataBase.addAll(result)
            }
        }
        return suggestionsFromDataBase
    }

    /*
         Requests the group list from the server when online,
         otherwise shows the no internet UI
        */
    private fun callGroupListAPI(searchKey: String) {
        if (globalSettingsManager.isNetworkAvailable()) {
            getGroupListFromServer(searchKey)
        } else {
            displayNoInternetUI()
        }
    }

    /*
         This method is used to get GroupList using the geny api
        */
    private fun getGroupListFromServer(searchKey: String) {
        handleProgressBarVisibility(true)
        val request: GroupListRequest? = if (appId != null && envId != null
            && deviceId != null && widgetDataGenyId != null && appVersion != null
        ) {
            GroupListRequest(
                appId!!,
                envId!!,
                deviceId!!,
                searchKey,
                widgetDataGenyId!!,
                appVersion!!
            )
        } else {
            null
        }
        val callback =
            ResponseCallback<GroupListResponse?> { data, success, errorCode ->
                when {
                    // On success, an empty group list shows the "not found" state. Otherwise
                    // groups is rebuilt as an "All Groups" title plus one VALUE row per returned
                    // group. The current selection is re-ticked and the adapter is refreshed.
                    success -> {
                        try {
                            if (data?.groups != null && data.groups.isEmpty()) {
                                displayNoUserFoundUI(WidgetTypes.WidgetType.GROUP_LIST.value)
                            } else {
                                displayListUI()
                                clearGroupList()
                                groups.add(
                                    UserListItem(
                                        UserListItem.ItemType.TITLE,
                                        "All Groups",
                                        getEmptyGroupListValue(),
                                        UserListItem.ColourCode.NONE,
                                        false,
                                        WidgetTypes.WidgetType.GROUP_LIST.value
                                    )
                                )
                                var colourCode = UserListItem.ColourCode.NONE
                                if (data != null && data.groups != null) {
                                    for (groupListName in data.groups) {
                                        colourCode = getColourCodes(colourCode)
                                        groups.add(
                                            UserListItem(
                                                UserListItem.ItemType.VALUE,
                                                "Suggestions",
                                                groupListName,
                                                colourCode,
                                                false,
                                                WidgetTypes.WidgetType.GROUP_LIST.value
                                            )
                                        )
                                    }
                                }
                                // The list was just rebuilt from fresh objects, so existing picks
                                // must be re-ticked by id, or chosen groups would look unchecked.
                                updateGroupListWithSelectedList()
                                loadGroupList()
                            }
                        } catch (e: JSONException) {
                            Logger.logException(
                                "[GroupListActivity][onGetRequestResult] error occurred",
                                e
                            )
                        }
                        handleProgressBarVisibility(false)
                        // Returns focus to the search field so the user can keep typing after the
                        // results appear.
                        binding.userListSearchBar.userEditText.requestFocus()
                    }
                    else -> {
                        // Failures go to handleErrors and hide the progress bar. The list shown
                        // before the request is left as it is.
                        handleErrors(errorCode)
                        handleProgressBarVisibility(false)
                    }
                }
            }
        val groupListExecutor: GroupListExecutor? = if (request != null) {
            GroupListExecutor(
                gsonHelper,
                appSharedPreferences,
                networkHelper,
                request,
                callback
            )
        } else {
            null
        }
        var groupListTask: GroupListTask? = null
        if (groupListExecutor != null) {
            groupListTask = GroupListTask(groupListExecutor)
        }

        // Tasks are keyed by device id and run in a ParallelTaskGroup. An IllegalAccessException
        // or InstantiationException is only logged.
        try {
            taskPoolManager.addTask(
                "${deviceId}_GROUP_LIST_TASK_GROUP",
                groupListTask,
                ParallelTaskGroup::class.java
            )
        } catch (e: IllegalAccessException) {
            Logger.logException("[GroupListActivity][groupListTask] ", e)
        } catch (e: InstantiationException) {
            Logger.logException("[GroupListActivity][groupListTask] ", e)
        }
    }

    /**
     * Unchecked cast. Every row value passed here must be a Group, or a ClassCastException is
     * thrown.
     */
    fun getGroupListValue(value: FormValue?): Group {
        return value as Group
    }

    /**
     * Codes 701 and 901 open a dialog whose button starts an app update. Any other code shows a
     * long toast with a server error message.
     */
    private fun handleErrors(errorCode: Int) {
        when (errorCode) {
            701, 901 -> {
                val listener =
                    View.OnClickListener {
                        // The update runs only when appId is set, and appId must hold integer text
                        // for toInt to succeed.
                        appId?.apply {
                            multiAppsManager.updateApp(
                                deviceId,
                                appId!!.toInt(), envId
                            )
                        }
                    }
                dialogHelper.showType2Dialog(
                    this, R.drawable.ic_download,
                    getString(R.string.web_app_not_compatible_title),
                    getString(R.string.web_app_not_compatible_messge_wf),
                    getString(R.string.button_ok),
                    0,
                    listener,
                    0,
                    DialogStyle.APP_LEVEL
                )
            }
            else ->
                uiHelper.showToastResource(
                    net.quaritor.snap.R.string.wf_approval_server_down,
                    Toast.LENGTH_LONG
                )
        }
    }

    private fun clearGroupList() {
        groups.clear()
    }

    /**
     * Reports a single tap to the messenger. The tapped group is wrapped in a one-element
     * GroupListResult with the widget id and the selected flag, and sent as JSON under "RESULT".
     */
    private fun sendGroupListSelectionChangeCallback(
        isSelected: Boolean,
        selectedUserUIModel: UserListItem
    ) {
        val groupListNames = ArrayList<Group>()
        groupListNames.add(
            getGroupListValue(selectedUserUIModel.value)
        )
        val result = widgetDataGenyId?.let {
            GroupListResult(
                groupListNames,
                it, isSelected
            )
        }
        val gsonParams = ConcurrentHashMap<String, Any>()
        gsonParams["RESULT"] = gsonHelper.toJson(result)
        messengerUtils.sendMessage("GROUP_LIST_SELECTION_CHANGE_DATA", gsonParams)
    }

    /**
     * Sends the whole selection back to the caller as JSON in the "result" extra with RESULT_OK,
     * then closes the screen. The flag in the result is always false here.
     */
    private fun sendGroupListData() {
        val groupListNames = ArrayList<Group>()
        val iterator = selectedGroups.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            groupListNames.add(
                getGroupListValue(item.value)
            )
        }
        val result = widgetDataGenyId?.let { GroupListResult(groupListNames, it, false) }
        val resultIntent = intent
        resultIntent.putExtra("result", gsonHelper.toJson(result))
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Wires the search field, the keyboard Done action and the add button. The text watcher starts
     * a search on each change.
     */
    private fun initListeners() {
        initListenersBase(WidgetTypes.WidgetType.GROUP_LIST.value)
        binding.userListSearchBar.userEditText.addTextChangedListener(SearchTextWatcher())
        // Done clears focus, hides the keyboard and consumes the event. Other actions return
        // false, so the default handling applies.
        binding.userListSearchBar.userEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.userListSearchBar.userEditText.clearFocus()
                SnapUtils.hideKeyboard(this, v)
                return@OnEditorActionListener true
            }
            false
        })
        binding.addUsersBtn.setOnClickListener { v ->
            sendGroupListData()
        }
    }

    /**
     * Builds the tap handler for the main list, then shows the list. The adapter keeps the handler
     * that existed when the adapter was first created. Each handler built here behaves the same,
     * because it only works on the activity's fields.
     */
    private fun loadGroupList() {
        displayListUI()
        groupListSelector = object : UserListSelector {
            // Worked example in single mode: the selection is {A} and the user taps B. All ticks
            // are cleared, B is not yet selected, the selection is cleared, B is ticked and added,
            // giving {B}, and true is sent. Tapping A instead finds A selected, empties the
            // selection and sends false.
            override fun onGroupSelected(selectedUserUIModel: UserListItem) {
                if (allowMultipleSelection) {
                    handleMultipleSelection(
                        selectedUserUIModel
                    )
                } else {
                    handleSingleSelection()
                }
                // Tapping a group that is already selected deselects it. In multiple mode only
                // that group is removed, in single mode the whole selection is emptied. The return
                // right after the removal stops the loop before it advances.
                for (item in selectedGroups) {
                    if (item.itemType == UserListItem.ItemType.VALUE && getGroupListValue(item.value).id
                            .equals(
                                getGroupListValue(
                                    selectedUserUIModel.value
                                ).id
                            )
                    ) {
                        if (allowMultipleSelection) {
                            selectedGroups.remove(item)
                        } else {
                            selectedGroups.clear()
                        }
                        updateGroupsListView()
                        updateSelectedGroupList()
                        sendGroupListSelectionChangeCallback(false, selectedUserUIModel)
                        handleDisplayAddButton(selectedGroups)
                        return
                    }
                }
                // Single mode drops the old pick before the new one is added.
                if (!allowMultipleSelection) {
                    selectedGroups.clear()
                }
                for (item in groups) {
                    if (item.itemType == UserListItem.ItemType.VALUE && getGroupListValue(item.value).id
                            .equals(
                                getGroupListValue(
                                    selectedUserUIModel.value
                                ).id
                            )
                    ) {
                        item.isSelected = true
                    }
                }
                updateGroupsListView()
                // Guards against adding the same group twice to the selection.
                var found = false
                for (item in selectedGroups) {
                    if (item.itemType == UserListItem.ItemType.VALUE && getGroupListValue(item.value).id
                            .equals(
                                getGroupListValue(
                                    selectedUserUIModel.value
                                ).id
                            )
                    ) {
                        found = true
                    }
                }
                if (!found) {
                    selectedGroups.add(selectedUserUIModel)
                }
                updateSelectedGroupList()
                sendGroupListSelectionChangeCallback(true, selectedUserUIModel)
                handleDisplayAddButton(selectedGroups)
            }
        }
        updateGroupsListView()
    }

    // use for handling the check/uncheck of list items
    private fun updateGroupListWithSelectedList() {
        if (!selectedGroups.isEmpty()) {
            for (selectedGroup in selectedGroups) {
                for (item in groups) {
                    if (getGroupListValue(item.value).id
                            .equals(
                                getGroupListValue(
                                    selectedGroup.value
                                ).id
                            )
                    ) {
                        item.isSelected = true
                    }
                }
            }
        }
    }

    /**
     * Installs the tap handler for the horizontal list, then refreshes that list. The handler must
     * be assigned before updateSelectedUserAdapter, which hands it to a new adapter.
     */
    private fun updateSelectedGroupList() {
        selectedGroupListSelector =
            object : UserListSelector {
                // Tapping a chosen group removes it from the selection and unticks its row in the
                // main list. It then refreshes both views and sends false.
                override fun onGroupSelected(selectedUserUIModel: UserListItem) {
                    var itemToBeDeleted: UserListItem? = null
                    val iterator: Iterator<UserListItem> = selectedGroups.iterator()
                    while (iterator.hasNext()) {
                        val item: UserListItem = iterator.next()
                        if (getGroupListValue(item.value).id
                                .equals(
                                    getGroupListValue(
                                        selectedUserUIModel.value
                                    ).id
                                )
                        ) {
                            item.isSelected = false
                            itemToBeDeleted = item
                            break
                        }
                    }
                    // If no id matched, itemToBeDeleted stays null and nothing is removed.
                    selectedGroups.remove(itemToBeDeleted)
                    updateSelectedUserAdapter()
                    for (item in groups) {
                        if (item.itemType === UserListItem.ItemType.VALUE) {
                            if (getGroupListValue(item.value).id
                                    .equals(
                                        getGroupListValue(selectedUserUIModel.value).id
                                    )
                            ) {
                                item.isSelected = false
                            }
                        }
                    }
                    updateGroupsListView()
                    sendGroupListSelectionChangeCallback(false, selectedUserUIModel)
                    handleDisplayAddButton(selectedGroups)
                }
            }
        updateSelectedUserAdapter()
    }

    /*
         * Shows the no internet UI; tapping it retries the search
         */
    private fun displayNoInternetUI() {
        displayNoInternetUIBase(WidgetTypes.WidgetType.GROUP_LIST.value)
        binding.offlineLayout.setOnClickListener {
            searchGroupData(binding.userListSearchBar.userEditText.text.toString())
        }
    }

    /**
     * Update the adapter with list
     */
    fun updateGroupsListView() {
        if (!::groupListSelector.isInitialized) return
        if (listAdapter == null) {
            listAdapter = UsersListAdapter(groups, groupListSelector)
            binding.usersListRecycleView.layoutManager = LinearLayoutManager(this)
            binding.usersListRecycleView.adapter = listAdapter
        } else {
            listAdapter!!.updateUsers(groups)
        }
    }

    /**
     * Update the adapter of the selected groups
     */
    private fun updateSelectedUserAdapter() {
        if (selectedGroups.size == 0) {
            binding.selectedUsersRecycleView.visibility = View.GONE
            binding.addUsersBtn.visibility = View.GONE
        } else {
            binding.addUsersBtn.visibility = View.VISIBLE
            binding.selectedUsersRecycleView.visibility = View.VISIBLE
            if (selectedListAdapter == null) {
                selectedListAdapter = SelectedUsersListAdapter(
                    selectedGroups,
                    selectedGroupListSelector
                )
                binding.selectedUsersRecycleView.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                binding.selectedUsersRecycleView.adapter = selectedListAdapter
            } else {
                selectedListAdapter!!.updateSelectedUsers(selectedGroups)
            }
        }
    }

    /**
     * Every text change starts a new search. Any non-empty text therefore queues a server request
     * on each keystroke.
     */
    inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            searchGroupData(s.toString())
            handleEditTextSearchVisibility(s)
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Writes the selection as {"value": [groups]}, the shape displaySelectedGroupsFromJS reads
     * back. The search text is stored only when non-empty, since restore ignores empty text
     * anyway.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("appId", appId)
        outState.putString("environmentId", envId)
        outState.putString("deviceId", deviceId)
        outState.putString("appVersion", appVersion)
        outState.putString("widgetDataGenyId", widgetDataGenyId)
        outState.putBoolean("allowMultipleSelection", allowMultipleSelection)
        val groupListValue =
            ArrayList<Group>()
        val iterator = selectedGroups.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            groupListValue.add(
                getGroupListValue(item.value)
            )
        }
        val value: MutableMap<String, ArrayList<Group>> =
            LinkedHashMap()
        value["value"] = groupListValue
        outState.putString("selectedGroups", gsonHelper.toJson(value))
        outState.putBoolean("isAddButtonVisible", isAddButtonVisible)
        if (searchText.isNotEmpty()) {
            outState.putString("searchText", searchText)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Subclassing TypeToken keeps the generic list type at runtime, so Gson can turn the "value"
     * array into Group objects.
     */
    private class GroupListValueTypeToken :
        TypeToken<ArrayList<Group?>?>()
}
