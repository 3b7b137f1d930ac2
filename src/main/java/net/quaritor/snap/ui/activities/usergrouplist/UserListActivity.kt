/*
 * Shows a searchable list of users to pick one or several from, keeps the picks in a horizontal
 * strip, and hands them back to the caller as JSON. Setup runs from onCreate or
 * onRestoreInstanceState through getDataFromIntent, which reads the ids and flags, rebuilds the
 * preselected users from a JSON string and starts an empty search. An empty search shows saved
 * suggestions from the local preference table and falls back to the server when there are none.
 * Any other search queries the server through a pooled task whose callback refills the list. Two
 * lists are shared state: users backs the main list and selectedUsers backs the strip, and every
 * tap keeps their isSelected flags in step by comparing userSysId. Each change is announced
 * through messengerUtils, and the add button returns the whole selection and finishes.
 */
package net.quaritor.snap.ui.activities.usergrouplist

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.google.inject.Inject
import app.form.FormUserValue
import app.form.FormValue
import app.widget2.WidgetTypes
import app.workflow.model.WidgetRequest
import app.workflow.model2.UserListResponse
import contract.ContractManager
import dialogs.DialogStyle
import result.UserListResult
import callbacks.RequestCallback
import userlist.UserListItem
import messaging.MessengerUtils
import net.quaritor.snap.R
import net.quaritor.snap.database.UserListPreferenceDao
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.multiapps.MultiAppsManager
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.module.userlist.executors.UserListPullTask
import net.quaritor.snap.module.workflow.requests.GetActiveUsersRequest
import net.quaritor.snap.ui.activities.UserListSelector
import net.quaritor.snap.ui.adapters.SelectedUsersListAdapter
import net.quaritor.snap.ui.adapters.UsersListAdapter
import net.quaritor.snap.utils.DialogHelper
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkHelper
import net.quaritor.snap.utils.SnapUtils
import org.json.JSONException
import java.util.concurrent.ConcurrentHashMap

class UserListActivity : UserGroupListBaseActivity() {

    @Inject
    lateinit var contractManager: ContractManager

    @Inject
    lateinit var dialogHelper: DialogHelper

    @Inject
    lateinit var gsonHelper: GsonHelper

    @Inject
    lateinit var messengerUtils: MessengerUtils

    @Inject
    lateinit var multiAppsManager: MultiAppsManager

    @Inject
    lateinit var networkHelper: NetworkHelper

    @Inject
    lateinit var taskPoolManager: TaskPoolManager

    @Inject
    lateinit var userListPreferenceDao: UserListPreferenceDao

    /**
     * Both adapters are created on first use and then refreshed through their update methods
     * rather than replaced.
     */
    private var usersListAdapter: UsersListAdapter? = null
    private var selectedUsersListAdapter: SelectedUsersListAdapter? = null
    /**
     * When false, a new tap replaces the earlier pick instead of adding to it.
     */
    private var allowMultipleSelection = false
    /**
     * Raw JSON of preselected users: an object whose "value" array holds FormUserValue entries,
     * the same shape onSaveInstanceState writes.
     */
    private var selectedUsersFromJS: String? = null
    private var appId: String? = null
    /**
     * These ids go into every server request, and suggestions are read from the database only when
     * appId, envId, deviceId and widgetDataGenyId are all non-null.
     */
    private var envId: String? = null
    private var deviceId: String? = null
    private var widgetDataGenyId: String? = null
    private var appVersion: String? = null

    /**
     * Rows of the main list: a TITLE row first, then VALUE rows; every search rebuilds it.
     */
    private val users = mutableListOf<UserListItem>()
    /**
     * The picked users, in the order they are reported back to the caller.
     */
    private val selectedUsers = mutableListOf<UserListItem>()

    /**
     * Set by loadUserList; updateUsersListView does nothing until it is set.
     */
    private lateinit var userListSelector: UserListSelector
    /**
     * Set by updateSelectedUsersList, which must run before updateSelectedUserAdapter first builds
     * the strip's adapter.
     */
    private lateinit var selectedUserListSelector: UserListSelector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first because getDataFromIntent uses gsonHelper and contractManager;
        // with no extras nothing is loaded at all.
        ServiceLocator.getInstance().injector.injectMembers(this)
        val bundle = intent.extras
        if (bundle != null) {
            getDataFromIntent(bundle)
        }
    }

    /**
     * Reads launch extras and saved state alike, since onSaveInstanceState writes the same keys.
     * Preselected users are parsed before searchUserData("") so the freshly loaded rows can be
     * flagged as selected.
     */
    private fun getDataFromIntent(bundle: Bundle) {
        appId = bundle.getString("appId")
        envId = bundle.getString("environmentId")
        deviceId = bundle.getString("deviceId")
        widgetDataGenyId = bundle.getString("widgetDataGenyId")
        appVersion = bundle.getString("appVersion")
        allowMultipleSelection = bundle.getBoolean("allowMultipleSelection", false)
        selectedUsersFromJS = bundle.getString("selectedUsers")
        val isAddButtonVisible = bundle.getBoolean("isAddButtonVisible", false)
        val searchText = bundle.getString("searchText")
        if (searchText?.isNotEmpty() == true) {
            handleEditText(searchText)
        }
        initListeners()
        displayAddButton(isAddButtonVisible)
        displaySelectedUsersFromJS(selectedUsersFromJS)
        searchUserData("")
        applyAppTheme(appId, envId, deviceId, contractManager)
    }

    /**
     * Builds the strip's tap handler, which deselects the tapped chip. Each call makes a new
     * handler, but only the first reaches the adapter; all of them act on the same fields.
     */
    private fun updateSelectedUsersList() {
        selectedUserListSelector = object : UserListSelector {
            override fun onUserSelected(selectedUserUIModel: UserListItem) {
                // Matching is by userSysId because strip items need not be the same objects as the
                // list rows, for example those rebuilt from JSON.
                val selectedUser = selectedUsers.find { selectedUser ->
                    getUserListValue(selectedUser.value).userSysId == getUserListValue(selectedUserUIModel.value).userSysId
                }
                selectedUser?.isSelected = false
                selectedUsers.remove(selectedUser)
                updateSelectedUserAdapter()
                // Clears the flag on the matching main-list row as well, so that row no longer
                // shows as selected.
                users.forEach { user ->
                    if (user.itemType == UserListItem.ItemType.VALUE) {
                        if (getUserListValue(user.value).userSysId == getUserListValue(selectedUserUIModel.value).userSysId) {
                            user.isSelected = false
                        }
                    }
                }
                updateUsersListView()
                // false tells listeners that this user was removed.
                sendUserListSelectionChangeCallback(false, selectedUserUIModel)
                handleDisplayAddButton(selectedUsers)
            }
        }
        updateSelectedUserAdapter()
    }

    /**
     * The strip and the add button are always shown or hidden together: both are hidden with zero
     * picks and both are visible otherwise. The layout manager is set only when the adapter is
     * first created.
     */
    private fun updateSelectedUserAdapter() {
        if (selectedUsers.size == 0) {
            binding.selectedUsersRecycleView.visibility = View.GONE
            binding.addUsersBtn.visibility = View.GONE
        } else {
            binding.selectedUsersRecycleView.visibility = View.VISIBLE
            binding.addUsersBtn.visibility = View.VISIBLE
            if (selectedUsersListAdapter == null) {
                selectedUsersListAdapter = SelectedUsersListAdapter(selectedUsers, selectedUserListSelector)
                binding.selectedUsersRecycleView.layoutManager = LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL, false
                )
                binding.selectedUsersRecycleView.adapter = selectedUsersListAdapter
            } else {
                selectedUsersListAdapter!!.updateSelectedUsers(selectedUsers)
            }
        }
    }

    /**
     * Called on every keystroke, at startup with "" and by the refresh button. Example: with an
     * empty query and three saved users, users becomes a "Suggestions" TITLE row plus three rows
     * and no request is sent; with none saved, the server is queried with "".
     */
    fun searchUserData(searchText: String) {
        // users is emptied first; on the server path the adapter sees the change only after a
        // successful response.
        clearUserList()
        if (searchText.isEmpty()) {
            val defaultUsersFromDB = loadSuggestionsFromDB()
            if (defaultUsersFromDB.isEmpty()) {
                callUserListAPI(searchText)
            } else {
                clearUserList()
                users.addAll(defaultUsersFromDB)
                updateUserListWithSelectedList()
                loadUserList()
            }
        } else {
            callUserListAPI(searchText)
        }
    }

    /**
     * onCreate has already run getDataFromIntent with the launch extras. This second pass with the
     * saved bundle overwrites those fields and replaces the selection, because
     * displaySelectedUsersFromJS clears selectedUsers first.
     */
    protected override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        getDataFromIntent(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Keys mirror those read by getDataFromIntent. The selection is stored as {"value":[...]} so
     * displaySelectedUsersFromJS can read it back. searchText is written only when non-empty,
     * matching the reader, which ignores empty text.
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("appId", appId)
        outState.putString("environmentId", envId)
        outState.putString("deviceId", deviceId)
        outState.putString("appVersion", appVersion)
        outState.putString("widgetDataGenyId", widgetDataGenyId)
        outState.putBoolean("allowMultipleSelection", allowMultipleSelection)
        val selectedUsersArray = arrayListOf<FormUserValue>()
        selectedUsers.forEach { userListItem ->
            selectedUsersArray.add(getUserListValue(userListItem.value))
        }
        val selectedUsersList = mutableMapOf<String, Any>()
        selectedUsersList.put("value", selectedUsersArray)
        outState.putString("selectedUsers", gsonHelper.toJson(selectedUsersList))
        outState.putBoolean("isAddButtonVisible", isAddButtonVisible)
        val searchText = searchText
        if (searchText.isNotEmpty()) {
            outState.putString("searchText", searchText)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Clears the selection first so repeated calls never duplicate chips. A zero-length "value"
     * array leaves the selection empty without touching the strip. Each chip's colour is derived
     * from the previous chip's colour, starting from NONE. Rebuilt items start with isSelected
     * true.
     */
    private fun displaySelectedUsersFromJS(selectedUsersList: String?) {
        selectedUsers.clear()
        val jsonObject = gsonHelper.parseObject(selectedUsersList)
        val jsonArray = jsonObject.getJSONArray("value")
        if (jsonArray.length() != 0) {
            // A TypeToken keeps the generic element type, which is erased at runtime; without it
            // Gson would not build FormUserValue objects.
            val typeToken = object : TypeToken<ArrayList<FormUserValue>>() {}.type
            val formUserValues =
                gsonHelper.fromJson<Any>(jsonArray.toString(), typeToken) as ArrayList<FormUserValue>
            if (formUserValues.isNotEmpty()) {
                var currentColourCode = UserListItem.ColourCode.NONE
                formUserValues.forEach { value ->
                    currentColourCode = getColourCodes(currentColourCode)
                    selectedUsers.add(
                        UserListItem(
                            UserListItem.ItemType.VALUE,
                            "All Users", value, currentColourCode,
                            true
                        )
                    )
                }
                updateSelectedUsersList()
            }
        }
    }

    /**
     * The local users shadows the field, which is not touched here. The DAO's list is reversed in
     * place: [A, B, C] becomes a "Suggestions" TITLE row followed by C, B, A. An empty DAO result
     * yields an empty list, with no title row.
     */
    private fun getSuggestionsFromDB(
        appId: String,
        envId: String,
        widgetGenyId: String,
        deviceId: String
    ): List<UserListItem> {
        val users = userListPreferenceDao.getUserListPreference(appId, envId, widgetGenyId, deviceId)
        val usersUIModel = mutableListOf<UserListItem>()
        if (users.isNotEmpty()) {
            users.reverse()
            var currentColourCode = UserListItem.ColourCode.NONE
            usersUIModel.add(
                UserListItem(
                    UserListItem.ItemType.TITLE, "Suggestions",
                    getEmptyUserListValue(), currentColourCode, false
                )
            )
            users.forEach { value ->
                currentColourCode = getColourCodes(currentColourCode)
                usersUIModel.add(
                    UserListItem(
                        UserListItem.ItemType.VALUE, "Suggestions",
                        value, currentColourCode, false
                    )
                )
            }
        }
        return usersUIModel
    }

    /**
     * Title rows still need a FormUserValue because getUserListValue casts every item's value. The
     * blank userSysId can match only another blank id, since updateUserListWithSelectedList
     * compares title rows too.
     */
    private fun getEmptyUserListValue(): FormUserValue {
        val value = FormUserValue()
        value.apply {
            firstName = ""
            lastName = ""
            email = ""
            userSysId = ""
            userInitials = ""
        }
        return value
    }

    /**
     * The Done action clears focus, hides the keyboard and consumes the event. Other actions
     * return false so default handling proceeds. The add button returns the selection and closes
     * the screen.
     */
    private fun initListeners() {
        val widgetType = WidgetTypes.WidgetType.USER_LIST.value
        initListenersBase(widgetType)
        binding.userListSearchBar.userEditText.addTextChangedListener(SearchTextWatcher())
        binding.userListSearchBar.userEditText.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.userListSearchBar.userEditText.clearFocus()
                SnapUtils.hideKeyboard(this, view)
                return@setOnEditorActionListener true
            }
            false
        }
        binding.addUsersBtn.setOnClickListener { sendUserListData() }
    }

    private fun loadSuggestionsFromDB(): List<UserListItem> {
        val suggestionsFromDB = mutableListOf<UserListItem>()
        // If any of the four ids is null, the result is empty and searchUserData falls back to the
        // server.
        if (appId != null && envId != null && deviceId != null && widgetDataGenyId != null) {
            val databaseUsers =
                getSuggestionsFromDB(
                    appId!!, envId!!, widgetDataGenyId!!, deviceId!!
                )
            if (databaseUsers.isNotEmpty()) {
                suggestionsFromDB.addAll(databaseUsers)
            }
        }
        return suggestionsFromDB
    }

    /**
     * When offline, the no-internet view is shown. Its refresh button reruns the search with
     * whatever text is in the field at that moment.
     */
    private fun callUserListAPI(searchText: String) {
        if (globalSettingsManager.isNetworkAvailable()) {
            getUserListFromServer(searchText)
        } else {
            displayNoInternetUI()
        }
    }

    private fun displayNoInternetUI() {
        val widgetType = WidgetTypes.WidgetType.USER_LIST.value
        displayNoInternetUIBase(widgetType)
        binding.refreshBtnOL.setOnClickListener { searchUserData(binding.userListSearchBar.userEditText.text.toString()) }
    }

    /**
     * The progress bar is shown before the task is queued, and the callback hides it on both
     * success and failure.
     */
    private fun getUserListFromServer(searchText: String) {
        this.handleProgressBarVisibility(show = true)
        val widgetRequest = WidgetRequest()
        widgetRequest.apply {
            this.appId = this@UserListActivity.appId
            this.envId = this@UserListActivity.envId
            this.deviceId = this@UserListActivity.deviceId
            this.widgetDataGenyId = this@UserListActivity.widgetDataGenyId
            this.searchText = searchText
            appVersionId = appVersion
        }
        val requestCallback =
            RequestCallback { response: UserListResponse, success: Boolean, errorCode: Int ->
                if (success) {
                    try {
                        // A successful but empty response shows the no-user view and leaves users
                        // as searchUserData cleared it.
                        if (response.userListValueList.isNullOrEmpty()) {
                            val widgetType = WidgetTypes.WidgetType.USER_LIST.value
                            displayNoUserFoundUI(widgetType)
                        } else {
                            displayListUI()
                            clearUserList()
                            var currentColourCode = UserListItem.ColourCode.NONE
                            // The server list gets an "All Users" title row; the value rows below
                            // it carry the "Suggestions" label.
                            users.add(
                                UserListItem(
                                    UserListItem.ItemType.TITLE, "All Users",
                                    getEmptyUserListValue(), currentColourCode, false
                                )
                            )
                            response.userListValueList.forEach { value ->
                                currentColourCode = getColourCodes(currentColourCode)
                                users.add(
                                    UserListItem(
                                        UserListItem.ItemType.VALUE, "Suggestions",
                                        value, currentColourCode, false
                                    )
                                )
                            }
                            updateUserListWithSelectedList()
                            loadUserList()
                        }
                    } catch (e: JSONException) {
                        Logger.logException(
                            "[UserListActivity][onGetRequestResult] error occurred",
                            e
                        )
                    }
                    this@UserListActivity.handleProgressBarVisibility(show = false)
                    // Focus goes back to the search field so the user can keep typing.
                    binding.userListSearchBar.userEditText.requestFocus()
                } else {
                    handleErrors(errorCode)
                    this@UserListActivity.handleProgressBarVisibility(show = false)
                }
            }
        val request =
            GetActiveUsersRequest(gsonHelper, appSharedPreferences, networkHelper, widgetRequest,
                requestCallback)
        val task = UserListPullTask(request)
        try {
            // The task joins a group named from deviceId plus a fixed suffix, of type
            // ParallelTaskGroup. Failures to create the group are only logged.
            taskPoolManager.addTask(
                deviceId + "_USER_LIST_TASK_GROUP",
                task,
                ParallelTaskGroup::class.java
            )
        } catch (e: IllegalAccessException) {
            Logger.logException("[UserListActivity][userListTask] ", e)
        } catch (e: InstantiationException) {
            Logger.logException("[UserListActivity][userListTask] ", e)
        }
    }

    private fun handleErrors(errorCode: Int) {
        // Codes 701 and 901 show the incompatible-app dialog; any other code shows a toast
        if (errorCode == 701 ||
            errorCode == 901
        ) {
            // The OK button relaunches the app through multiAppsManager; appId must be a numeric
            // string for Integer.parseInt. A null appId makes the click do nothing.
            val clickListener = View.OnClickListener {
                appId?.let {
                    multiAppsManager.launchApp(deviceId, Integer.parseInt(it), envId)
                }
            }
            dialogHelper.showType2Dialog(
                this, R.drawable.ic_download,
                getString(R.string.web_app_not_compatible_title),
                getString(R.string.web_app_not_compatible_messge_wf),
                getString(R.string.button_ok),
                0,
                clickListener, 0, DialogStyle.APP_LEVEL
            )
        } else {
            uiHelper.showToastResource(R.string.wf_approval_server_down, 1)
        }
    }

    /**
     * Tap rule, single mode with A selected: tapping B clears all flags, finds no B in
     * selectedUsers, clears the selection, flags B and adds it, giving [B] and reporting true.
     * Tapping B again clears the flags, finds B, empties the selection and reports false. In
     * multiple mode, tapping a selected user removes only that one.
     */
    private fun loadUserList() {
        displayListUI()
        userListSelector = object : UserListSelector {
            override fun onUserSelected(selectedUserUIModel: UserListItem) {
                var isDuplicate = false
                if (allowMultipleSelection) {
                    handleMultipleSelection(selectedUserUIModel)
                } else {
                    handleSingleSelection()
                }
                // Tapping a user that is already selected removes the selection
                selectedUsers.forEach { selectedUser ->
                    if (selectedUser.itemType == UserListItem.ItemType.VALUE) {
                        // Same cast as getUserListValue, done inline.
                        if ((selectedUser.value as FormUserValue).userSysId == getUserListValue(
                                selectedUserUIModel.value
                            ).userSysId
                        ) {
                            if (allowMultipleSelection) {
                                selectedUsers.remove(selectedUser)
                            } else {
                                selectedUsers.clear()
                            }
                            updateUsersListView()
                            updateSelectedUsersList()
                            sendUserListSelectionChangeCallback(false, selectedUserUIModel)
                            handleDisplayAddButton(selectedUsers)
                            // forEach is inline, so this return leaves onUserSelected itself,
                            // skipping the add and the true callback below.
                            return
                        }
                    }
                }
                if (!allowMultipleSelection) {
                    selectedUsers.clear()
                }
                users.forEach { user ->
                    if (user.itemType == UserListItem.ItemType.VALUE) {
                        if (getUserListValue(user.value).userSysId == getUserListValue(
                                selectedUserUIModel.value
                            ).userSysId
                        ) {
                            user.isSelected = true
                        }
                    }
                }
                updateUsersListView()
                selectedUsers.forEach { selectedUser ->
                    if (selectedUser.itemType == UserListItem.ItemType.VALUE) {
                        if (getUserListValue(selectedUser.value).userSysId == getUserListValue(
                                selectedUserUIModel.value
                            ).userSysId
                        ) {
                            isDuplicate = true
                        }
                    }
                }
                if (!isDuplicate) {
                    selectedUsers.add(selectedUserUIModel)
                }
                // Rebuilds the strip from selectedUsers, then reports the addition and updates the
                // add button.
                updateSelectedUsersList()
                sendUserListSelectionChangeCallback(true, selectedUserUIModel)
                handleDisplayAddButton(selectedUsers)
            }
        }
        updateUsersListView()
    }

    /**
     * Public and safe to call before loadUserList because of the early return, for example when a
     * chip is removed before the list has loaded. The adapter is given the users list once, and
     * later calls pass the same list again.
     */
    fun updateUsersListView() {
        if (!::userListSelector.isInitialized) return
        if (usersListAdapter == null) {
            usersListAdapter = UsersListAdapter(users, userListSelector)
            binding.usersListRecycleView.layoutManager = LinearLayoutManager(this)
            binding.usersListRecycleView.adapter = usersListAdapter
        } else {
            usersListAdapter!!.updateUsers(users)
        }
    }

    private fun clearUserList() {
        users.clear()
    }

    /**
     * Every text change, typed or set by code, runs a full search; there is no delay, so each
     * non-empty change sends a server request.
     */
    inner class SearchTextWatcher : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {

        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            searchUserData(charSequence.toString())
            if (charSequence?.length == 0) {
                // The extra view is shown only while the field holds text.
                binding.userListSearchBar.userEditTextView.visibility = View.GONE
            } else {
                binding.userListSearchBar.userEditTextView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the flag only on rows whose userSysId matches the tapped user, including duplicates;
     * the listener sets flags again afterwards if the tap adds the user.
     */
    private fun handleMultipleSelection(selectedUserUIModel: UserListItem) {
        users.forEach { user ->
            if (user.itemType == UserListItem.ItemType.VALUE) {
                if (getUserListValue(user.value).userSysId == getUserListValue(
                        selectedUserUIModel.value
                    ).userSysId
                ) {
                    if (user.isSelected) {
                        user.isSelected = false
                    }
                }
            }
        }
    }

    /**
     * Clears the flag on every value row; title rows are skipped.
     */
    private fun handleSingleSelection() {
        users.forEach { user ->
            if (user.itemType == UserListItem.ItemType.VALUE) {
                if (user.isSelected) {
                    user.isSelected = false
                }
            }
        }
    }

    /**
     * Returns the whole selection as UserListResult JSON under "result" in the launching intent,
     * then finishes. widgetDataGenyId is copied only when non-null; otherwise the result keeps its
     * own default.
     */
    private fun sendUserListData() {
        val selectedUsersArray = arrayListOf<FormUserValue>()
        selectedUsers.forEach { userListItem ->
            selectedUsersArray.add(getUserListValue(userListItem.value))
        }
        val userListResult = UserListResult()
        userListResult.run {
            data = selectedUsersArray
            this@UserListActivity.widgetDataGenyId?.let {
                widgetDataGenyId = it
            }
        }
        val intent = intent
        intent.putExtra("result", gsonHelper.toJson(userListResult))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Sends one user per message, with selectionChange true for an addition and false for a
     * removal, as JSON under the "RESULT" key.
     */
    private fun sendUserListSelectionChangeCallback(isSelected: Boolean, newlyAddedUser: UserListItem) {
        val selectedUsersArray = arrayListOf<FormUserValue>()
        selectedUsersArray.add(getUserListValue(newlyAddedUser.value))
        val userListResult = UserListResult()
        userListResult.apply {
            data = selectedUsersArray
            this@UserListActivity.widgetDataGenyId?.let { widgetDataGenyId = it }
            selectionChange = isSelected
        }
        val requestDataMap = ConcurrentHashMap<String, Any>()
        requestDataMap["RESULT"] = gsonHelper.toJson(userListResult)
        messengerUtils.sendMessage("USER_LIST_SELECTION_CHANGE_DATA", requestDataMap)
    }

    /**
     * Only sets flags and never clears them, relying on users having been rebuilt with every flag
     * false. Title rows are compared too and hold a blank userSysId. Cost is selected count times
     * row count.
     */
    private fun updateUserListWithSelectedList() {
        if (selectedUsers.isNotEmpty()) {
            selectedUsers.forEach { selectedUser ->
                users.forEach { user ->
                    if (getUserListValue(selectedUser.value).userSysId == getUserListValue(
                            user.value
                        ).userSysId
                    ) {
                        user.isSelected = true
                    }
                }
            }
        }
    }

    /**
     * Unchecked cast: a null value or any FormValue that is not a FormUserValue throws.
     */
    private fun getUserListValue(value: FormValue?): FormUserValue {
        return value as FormUserValue
    }
}
