package userlist

import app.form.FormValue
import app.widget2.WidgetTypes

/**
 * One row of the user-list and group-list pickers: a title row or a value row holding a user
 * (FormUserValue) or a group (Group), with the colour of its initials circle and whether it is
 * picked. listType (a WidgetTypes value) tells users from groups.
 */
class UserListItem @JvmOverloads constructor(
    val itemType: ItemType,
    val title: String,
    val value: FormValue?,
    val colourCode: ColourCode,
    var isSelected: Boolean,
    val listType: String = WidgetTypes.WidgetType.USER_LIST.value
) {
    enum class ItemType { TITLE, VALUE }

    enum class ColourCode { NONE, GREEN, BLUE, MAROON, GREY }
}
