package userpreference

import app.form.FormValue
import com.google.gson.annotations.SerializedName

/**
 * One user or group list preference as it is pushed to device/userPreference: the widget's key
 * and its chosen values ("value", the name UserListPreferenceDao reads back when it is pulled).
 */
class UserListPreferenceItem {
    var key: String? = null
    @SerializedName("value")
    var values: List<FormValue>? = null
    var isSelected: Boolean = false
}
