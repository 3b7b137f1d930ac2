package userpreference

/** The server's answer to a user list preference push. */
class UserListPushResponse {
    var isSuccess: Boolean = false
    var errorMsg: String? = null
}
