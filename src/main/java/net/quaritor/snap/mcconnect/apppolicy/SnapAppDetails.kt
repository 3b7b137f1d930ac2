package net.quaritor.snap.mcconnect.apppolicy

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A Snap app as the MC agent and the app name it to each other: the app policies the agent sends,
 * the lockdown app of a profile, and the apps reported back as installed. tenantGuid,
 * environmentGuid/envGuid and version/appVersion are the callers' other names for tenantId,
 * environmentId and appVersionId. mduAgentVersion is this Snap agent's version.
 */
@Parcelize
data class SnapAppDetails(
    var appGuid: String = "",
    var tenantId: String = "",
    var environmentId: String = "",
    var mduAgentVersion: String = "",
    var appVersionId: String = "",
    var appName: String? = null,
    var buildNumber: String? = null,
    var signature: String? = null,
    var missingMaaSServices: String? = null,
    var inAppCredentials: String? = null,
    var mcInstanceId: String? = null,
    var packageName: String? = null,
    var description: String? = null,
    var isDisabled: Boolean = false
) : Parcelable {
    val tenantGuid: String get() = tenantId
    val environmentGuid: String get() = environmentId
    val envGuid: String get() = environmentId
    val version: String get() = appVersionId
    val appVersion: String get() = appVersionId
}
