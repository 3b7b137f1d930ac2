package net.quaritor.snap.ui.activities

import app.widget2.WidgetTypes
import userlist.UserListItem

/**
 * What the user-list and group-list adapters tell their screen when a row is tapped: the user
 * picker handles onUserSelected, the group picker onGroupSelected.
 */
interface UserListSelector {

    fun onUserSelected(selectedUserUIModel: UserListItem) {}

    fun onGroupSelected(selectedUserUIModel: UserListItem) {}

    /** A tapped row goes to onGroupSelected for a group and to onUserSelected for a user. */
    fun selectUser(item: UserListItem) {
        if (WidgetTypes.WidgetType.GROUP_LIST.value == item.listType) {
            onGroupSelected(item)
        } else {
            onUserSelected(item)
        }
    }
}
