package access

/**
 * Who may see an app element or a workflow item: everyone (Public) or only the permitted roles
 * (Private). The value is the integer the server sends and the tenant database stores; 0 is an
 * element without an access type, which UserRolePermissionPlugin answers as Private.
 */
enum class AccessType(val value: Int) {
    Public(2),
    Private(1);

    companion object {
        /** An unknown value counts as Public, the default of EnvironmentConfig. */
        @JvmStatic
        fun fromValue(value: Int): AccessType = values().firstOrNull { it.value == value } ?: Public
    }
}
