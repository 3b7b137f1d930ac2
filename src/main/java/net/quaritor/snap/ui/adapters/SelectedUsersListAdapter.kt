/*
 * Shows a copy of the picked UserListItem entries as chips, reusing the user list's row layout
 * with its title and e-mail views hidden. Each bind fills the initials and name from the item's
 * value, which is either a FormUserValue or a Group. It colours the initials' circle from the
 * item's colour code and sends a tap on the details area to userListSelector.selectUser.
 * updateSelectedUsers replaces the copy and redraws every chip, so callers pass the whole current
 * selection after each change.
 */
package net.quaritor.snap.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.form.FormUserValue
import app.form.Group
import net.quaritor.snap.R
import net.quaritor.snap.ui.activities.UserListSelector
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView
import userlist.UserListItem

/**
 * The picked users or groups, in the horizontal strip above the list: initials and name. A tap
 * on one goes to userListSelector, which unpicks it.
 */
class SelectedUsersListAdapter(
    selectedUsers: MutableList<UserListItem>,
    private val userListSelector: UserListSelector
) : RecyclerView.Adapter<SelectedUsersListAdapter.SelectedUserViewHolder>() {

    /**
     * A copy, so edits to the caller's list show only after updateSelectedUsers.
     */
    private val items = mutableListOf<UserListItem>()

    init {
        items.addAll(selectedUsers)
    }

    class SelectedUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleLayout: View = itemView.findViewById(R.id.userTitleLayout)
        val nameInitialTextView: CustomTextView = itemView.findViewById(R.id.nameInitialTextView)
        val usernameTextView: CustomTextView = itemView.findViewById(R.id.usernameTextView)
        val emailTextView: View = itemView.findViewById(R.id.user_emailTextView)
        val detailsLayout: View = itemView.findViewById(R.id.userDetailsLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedUserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.userlist_item_initial, parent, false)
        view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT // a chip in the strip, as wide as its name (a list row is the list's width)
        return SelectedUserViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SelectedUserViewHolder, position: Int) {
        val item = items[position]
        // Hidden on every bind because the layout is shared with the full list's rows, where these
        // views are shown.
        holder.titleLayout.visibility = View.GONE
        holder.emailTextView.visibility = View.GONE
        // A value of any other type sets nothing, so a recycled holder keeps its earlier initials
        // and name.
        when (val value = item.value) {
            is FormUserValue -> {
                holder.nameInitialTextView.text = value.userInitials
                // Missing parts become empty and trim drops the spare space: first "Ana" with no
                // last name gives "Ana"; both missing gives an empty name.
                holder.usernameTextView.text = "${value.firstName ?: ""} ${value.lastName ?: ""}".trim()
            }
            is Group -> {
                holder.nameInitialTextView.text = value.groupInitials
                holder.usernameTextView.text = value.groupName
            }
        }
        // The initials' circle in the row's colour, as the list's rows have it.
        when (item.colourCode) {
            // Any other colour code, or none, falls to the empty branch and keeps the recycled
            // view's background.
            UserListItem.ColourCode.GREEN -> holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_green)
            UserListItem.ColourCode.BLUE -> holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_blue)
            UserListItem.ColourCode.MAROON -> holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_maroon)
            UserListItem.ColourCode.GREY -> holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_grey)
            else -> {}
        }
        // Set again on each bind so a tap always carries the item now at this position.
        holder.detailsLayout.setOnClickListener { userListSelector.selectUser(item) }
    }

    fun updateSelectedUsers(selectedUsers: MutableList<UserListItem>) {
        items.clear()
        items.addAll(selectedUsers)
        // Notifies the whole data set, so every chip is rebound rather than animated one by one.
        notifyDataSetChanged()
    }
}
