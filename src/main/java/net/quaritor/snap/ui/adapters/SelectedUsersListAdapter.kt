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
        return SelectedUserViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SelectedUserViewHolder, position: Int) {
        val item = items[position]
        holder.titleLayout.visibility = View.GONE
        holder.emailTextView.visibility = View.GONE
        when (val value = item.value) {
            is FormUserValue -> {
                holder.nameInitialTextView.text = value.userInitials
                holder.usernameTextView.text = "${value.firstName ?: ""} ${value.lastName ?: ""}".trim()
            }
            is Group -> {
                holder.nameInitialTextView.text = value.groupInitials
                holder.usernameTextView.text = value.groupName
            }
        }
        holder.detailsLayout.setOnClickListener { userListSelector.selectUser(item) }
    }

    fun updateSelectedUsers(selectedUsers: MutableList<UserListItem>) {
        items.clear()
        items.addAll(selectedUsers)
        notifyDataSetChanged()
    }
}
