package userpreference

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a user list preference pull; its "data" list is what
 * UserListPreferenceDao.saveUserListPreferences stores.
 */
class UserListPullResponse {
    var isSuccess: Boolean = false
    @SerializedName("data")
    var userList: List<UserListPreferenceItem> = emptyList()
    var errorMsg: String? = null
}
