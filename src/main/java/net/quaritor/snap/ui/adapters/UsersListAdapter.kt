/*
 * Shows a list that mixes section titles with selectable user or group rows. All rows are inflated
 * from one layout, and its title and details parts are toggled for each row. Items are copied into
 * the adapter's own list at construction and replaced wholesale by updateUsers. A tap on a details
 * row passes the item to the UserListSelector, and selection marks change only when the caller
 * supplies new items through updateUsers.
 */
package net.quaritor.snap.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.form.FormUserValue
import app.form.Group
import userlist.UserListItem
import app.widget2.WidgetTypes
import net.quaritor.snap.R
import net.quaritor.snap.ui.activities.UserListSelector
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView
import java.util.Locale

class UsersListAdapter(userList: MutableList<UserListItem>,private val userListSelector: UserListSelector):
    RecyclerView.Adapter<UsersListAdapter.UserViewHolder>()  {

    /**
     * This is an owned copy, so later changes to the list passed in do not alter what is shown
     * until updateUsers is called.
     */
    private val items = mutableListOf<UserListItem>()

    init {
        items.addAll(userList)
    }
    override fun getItemCount(): Int {

        return items.size
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values.
     */
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleLayout: LinearLayout = itemView.findViewById(R.id.userTitleLayout)
        val titleTextView: CustomTextView = itemView.findViewById(R.id.titleTextView)

        val detailsLayout: LinearLayout = itemView.findViewById(R.id.userDetailsLayout)
        val nameInitialTextView: CustomTextView = itemView.findViewById(R.id.nameInitialTextView)
        val usernameTextView: CustomTextView = itemView.findViewById(R.id.usernameTextView)
        val emailTextView: CustomTextView = itemView.findViewById(R.id.user_emailTextView)
        val selectionImageView: ImageView = itemView.findViewById(R.id.selectionImageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.userlist_item_initial, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val userListItem = items[position]
        // TITLE rows show only the header, and the details part is hidden so a recycled value row
        // shows none of its old content.
        if (userListItem.itemType === UserListItem.ItemType.TITLE) {
            holder.titleLayout.setVisibility(View.VISIBLE)
            holder.detailsLayout.setVisibility(View.GONE)
            holder.titleTextView.setText(userListItem.title)
        } else if (userListItem.itemType === UserListItem.ItemType.VALUE) {
            holder.titleLayout.setVisibility(View.GONE)
            holder.detailsLayout.setVisibility(View.VISIBLE)
            // The list type decides how value is cast, and a value whose type does not match the
            // cast throws ClassCastException.
            if (WidgetTypes.WidgetType.USER_LIST.value == userListItem.listType) {
                val formUser = userListItem.value as FormUserValue
                holder.nameInitialTextView.setText(formUser.userInitials)
                val fName = formUser.firstName.toString()
                var fNameInvert = fName
                // Only the first letter is upper-cased and the rest is left as is, so "mary ann"
                // becomes "Mary ann" and an empty name stays empty.
                if (fName.isNotEmpty()) {
                    fNameInvert = fName.substring(0, 1).uppercase() + fName.substring(1)
                }
                val lName: String = formUser.lastName.toString()
                var lNameInvert = lName
                if (lName.isNotEmpty()) {
                    lNameInvert = lName.substring(0, 1).uppercase() + lName.substring(1)
                }
                holder.usernameTextView.setText("$fNameInvert $lNameInvert")
                holder.emailTextView.setText(formUser.email?.lowercase())
            } else if (WidgetTypes.WidgetType.GROUP_LIST.value == userListItem.listType) {
                val group = userListItem.value as Group
                holder.nameInitialTextView.setText(group.groupInitials)
                val name: String = group.name.toString()
                var nameInvert = name
                if (name.isNotEmpty()) {
                    nameInvert = name.substring(0, 1).uppercase() + name.substring(1)
                }
                holder.usernameTextView.setText(nameInvert)
                // Group rows have no email, so the email field is hidden.
                holder.emailTextView.setVisibility(View.GONE)

            }
            // Each known colour code picks a circular background, and any other code leaves the
            // background unchanged.
            when (userListItem.colourCode) {
                UserListItem.ColourCode.GREEN -> {
                    holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_green)
                }
                UserListItem.ColourCode.BLUE -> {
                    holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_blue)
                }
                UserListItem.ColourCode.MAROON -> {
                    holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_maroon)
                }

                UserListItem.ColourCode.GREY -> {
                    holder.nameInitialTextView.setBackgroundResource(R.drawable.circular_bg_grey)
                }
                else -> {}
            }
            // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not
            // they are selected.
            if(userListItem.isSelected){
                holder.selectionImageView.visibility = View.VISIBLE
            }
            else{
                holder.selectionImageView.visibility = View.INVISIBLE
            }

            // Only the details part is clickable, and the selector receives the whole item,
            // including its type and value.
            holder.detailsLayout.setOnClickListener {
                userListSelector.selectUser(userListItem)
            }
        }
    }

    /**
     * Clears and refills the owned list, then redraws all rows.
     */
    fun updateUsers(userList: MutableList<UserListItem>) {
        items.clear()
        this.items.addAll(userList)
        notifyDataSetChanged()
    }

}
