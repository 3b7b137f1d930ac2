package app.network

import access.AccessType

/**
 * The environment configuration
 */
class EnvironmentConfig(
    val appId: Int = 0,
    val environmentId: String = "",
    val optionalId: String? = "",
    val optionalTag: String? = "",
    val accessType: AccessType = AccessType.Public
)
