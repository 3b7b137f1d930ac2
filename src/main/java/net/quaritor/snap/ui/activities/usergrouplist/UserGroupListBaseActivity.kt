/*
 * Base screen for searching and picking users or groups. It inflates the list layout into binding
 * and gives subclasses helpers that switch the body between three mutually exclusive panels
 * (results, offline, no match), toggle the progress bar, the add button and the search bar's icon
 * or edit mode, and apply theme colours. Subclasses pass a widget type string that picks the user
 * or group icons and texts; any other value leaves those untouched. onCreate must run first,
 * because every helper goes through binding. Theme data arrives through AppRenderListener, where
 * only applyTheme acts.
 */
package net.quaritor.snap.ui.activities.usergrouplist

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import app.widget2.WidgetTypes
import appmodel.AppAsset
import contract.AppRenderListener
import contract.ContractManager
import userlist.UserListItem
import net.quaritor.snap.R
import net.quaritor.snap.databinding.UserListActivityBinding
import net.quaritor.snap.ui.activities.base.BaseActivity
import net.quaritor.snap.utils.Logger

open class UserGroupListBaseActivity: BaseActivity(), AppRenderListener {

    /**
     * This is assigned only in onCreate, so calling any helper before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: UserListActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.logDebug("[UserGroupListBaseActivity][onCreate] ")
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_list)
    }


    /**
     * Switches the search bar from icon mode to edit mode: both icons are hidden, and the text
     * field and its clear view are shown.
     */
    private fun displayEditText() {
        binding.userListSearchBar.searchIconLeft.visibility = GONE
        binding.userListSearchBar.userEditTextView.visibility = VISIBLE
        binding.userListSearchBar.searchIconRight.visibility = GONE
        binding.userListSearchBar.userEditText.visibility = VISIBLE
        // Puts the cursor at the start of any text already set, for example by handleEditText.
        binding.userListSearchBar.userEditText.setSelection(0)
        binding.userListSearchBar.userEditText.isFocusableInTouchMode = true
    }

    override fun updateStatusBarTheme(statusBarColor: String?) {
        /*No Operation*/
    }

    override fun applyThemeToIntents(
        colour: String?,
        ownActivityBackgroundColour: String?,
        intent: Intent?
    ) {
        /*No Operation*/
    }

    fun applyAppTheme(
        tenantSpaceId: String?,
        appKey: String?,
        contractId: String?,
        contractManager: ContractManager
    ) {
        // Nothing happens if either id is missing. A non-numeric tenantSpaceId makes toInt throw
        // NumberFormatException.
        tenantSpaceId ?: return
        appKey ?: return
        // This activity is handed to the contract as its AppRenderListener.
        contractManager.getContract(contractId, tenantSpaceId.toInt(), appKey)
            .applyAppTheme(contractId, tenantSpaceId.toInt(), appKey, this)
    }

    override fun loadAppAssets(assets: List<AppAsset>?, offlineAssets: List<AppAsset>?) {
        /*No Operation*/
    }

    override fun updateSplash(
        tenantName: String?,
        tenantLogoUrl: String?,
        splashImageUrl: String?
    ) {
        /*No Operation*/
    }

    override fun applyTheme(tooltipColor: String?, primaryThemeColor: String?) {
        setLayoutFieldsColour(tooltipColor, primaryThemeColor)
    }

    /**
     * Returns the next colour in the cycle GREEN, BLUE, MAROON, GREY and back to GREEN, and never
     * returns NONE. Starting from NONE, three calls give GREEN, BLUE, MAROON. The when has no else
     * branch, so a new enum constant must be added here before the code compiles.
     */
    fun getColourCodes(colorId: UserListItem.ColourCode): UserListItem.ColourCode {
        return when (colorId) {
            UserListItem.ColourCode.NONE -> UserListItem.ColourCode.GREEN
            UserListItem.ColourCode.GREEN -> UserListItem.ColourCode.BLUE
            UserListItem.ColourCode.BLUE -> UserListItem.ColourCode.MAROON
            UserListItem.ColourCode.MAROON -> UserListItem.ColourCode.GREY
            UserListItem.ColourCode.GREY -> UserListItem.ColourCode.GREEN
        }
    }

    /**
     * The add button is shown only while at least one item is selected.
     */
    fun handleDisplayAddButton(selectedItems: List<UserListItem>) {
        if (selectedItems.isEmpty()) {
            displayAddButton(false)
        }else {
            displayAddButton(true)
        }
    }

    /**
     * displayListUI, displayNoInternetUIBase and displayNoUserFoundUI each show their own panel
     * and hide the other two.
     */
    fun displayListUI() {
        binding.searchResultsLayout.visibility = VISIBLE
        binding.offlineLayout.visibility = GONE
        binding.noUserLayout.visibility = GONE
    }

    /**
     * The progress bar and the main layout are swapped, so they are never visible together.
     */
    fun handleProgressBarVisibility(show: Boolean) {
        if (show) {
            binding.userListProgressBar.visibility = VISIBLE
            binding.userListParentLayout.visibility = GONE
        } else {
            binding.userListProgressBar.visibility = GONE
            binding.userListParentLayout.visibility = VISIBLE
        }
    }

    fun displayNoInternetUIBase(widgetType: String) {
        // For an unknown widget type the subtitle keeps its previous text, but the offline panel
        // is still shown.
        if (WidgetTypes.WidgetType.USER_LIST.value == widgetType) {
            binding.centerSubTxtVwOL.text = resources.getString(R.string.user_list_you_cannot_search_while_you_are_offline)
        } else if (WidgetTypes.WidgetType.GROUP_LIST.value == widgetType) {
            binding.centerSubTxtVwOL.text = resources.getString(R.string.group_list_you_cannot_search_while_you_are_offline)
        }
        binding.offlineLayout.visibility = VISIBLE
        binding.noUserLayout.visibility = GONE
        binding.searchResultsLayout.visibility = GONE
    }

    fun handleEditText(searchText: String) {
        binding.userListSearchBar.userEditText.setText(searchText)
        displayEditText()
    }

    fun displayNoUserFoundUI(widgetType: String) {
        if (WidgetTypes.WidgetType.USER_LIST.value == widgetType) {
            binding.noUserLayoutImage.setImageResource(R.drawable.ic_userlist)
            binding.centerTxtVwNUL.text = resources.getString(R.string.user_list_no_user_found)
            binding.centerSubTxtVwNUL.text = resources.getString(R.string.user_list_search_user_with_other_keyword)
        } else if (WidgetTypes.WidgetType.GROUP_LIST.value == widgetType) {
            binding.noUserLayoutImage.setImageResource(R.drawable.ic_group_list)
            binding.centerTxtVwNUL.text = resources.getString(R.string.group_list_no_group_found)
            binding.centerSubTxtVwNUL.text = resources.getString(R.string.group_list_search_groups_with_other_keyword)
        }
        binding.noUserLayout.visibility = VISIBLE
        binding.offlineLayout.visibility = GONE
        binding.searchResultsLayout.visibility = GONE
    }

    /**
     * Reads the field's current text on each access; it is not cached.
     */
    val searchText: String
        get() = binding.userListSearchBar.userEditText.text.toString()

    val isAddButtonVisible: Boolean
        get() = binding.addUsersBtnLayout.visibility == VISIBLE

    fun initListenersBase(widgetType: String) {
        binding.userListSearchBar.cancelBtn.setOnClickListener { finish() }
        // Opens the search field, focuses it and asks for the soft keyboard. The field must be
        // focused before showSoftInput, or the keyboard does not appear.
        binding.userListSearchBar.searchIconRight.setOnClickListener { view: View? ->
            displayEditText()
            binding.userListSearchBar.userEditText.requestFocus()
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(binding.userListSearchBar.userEditText, InputMethodManager.SHOW_IMPLICIT)
        }
        // Tapping the clear view empties the field but leaves edit mode on.
        binding.userListSearchBar.userEditTextView.setOnClickListener {
            binding.userListSearchBar.userEditText.setText(
                ""
            )
        }
        if (WidgetTypes.WidgetType.USER_LIST.value == widgetType) {
            binding.userListSearchBar.searchIconLeft.setImageResource(R.drawable.ic_userlist)
        } else if (WidgetTypes.WidgetType.GROUP_LIST.value == widgetType) {
            binding.userListSearchBar.searchIconLeft.setImageResource(R.drawable.ic_group_list)
        }
    }

    fun displayAddButton(displayAddButton: Boolean) {
        if (displayAddButton) {
            binding.addUsersBtnLayout.visibility = VISIBLE
        } else {
            binding.addUsersBtnLayout.visibility = GONE
        }
    }

    fun handleEditTextSearchVisibility(charSequence: CharSequence?) {
        // Hides the clear view only for non-null empty text; a null value shows it.
        if (charSequence != null && charSequence.length == 0) {
            binding.userListSearchBar.userEditTextView.visibility = GONE
        } else {
            binding.userListSearchBar.userEditTextView.visibility = VISIBLE
        }
    }

    fun setLayoutFieldsColour(tooltipColor: String?, primaryThemeColor: String?) {
        // tooltipColor is parsed with no guard, so it must be a valid colour string or parseColor
        // throws. primaryThemeColor goes through the guarded path below.
        binding.addUsersBtn.setBackgroundColor(Color.parseColor(tooltipColor))
        binding.userListSearchBar.cancelBtn.setTextColor(Color.parseColor(tooltipColor))
        setStatusBarBackgroundColor(primaryThemeColor)
    }

    /**
     * A null, empty or unparsable value falls back to colour 0, which is fully transparent. The
     * result is then applied through the base activity's helper, together with this layout's root
     * and status bar views.
     */
    fun setStatusBarBackgroundColor(tooltipColor: String?) {
        var color: Int
        if (tooltipColor != null && !tooltipColor.isEmpty()) {
            try {
                color = Color.parseColor(tooltipColor)
            } catch (e: Exception) {
                Logger.logException("[ExternalWidgetActivity][setStatusBarBackgroundColor] Exception occurred while parsing color", e)
                color = 0
            }
        } else {
            color = 0
        }
        changeStatusBarColorWithoutToolBar(
            color,
            binding.rootActivityUserList,
            binding.statusBarViewUserList
        )
    }
}
