package app.businessdata

/**
 * The permission names a workflow item type (id) has on one form of an app and environment, as
 * WorkflowPermissionsInfoDaoHelper stores them.
 */
data class WorkflowPermissionsInfo(
    val id: String,
    val appId: Int,
    val envId: Int,
    val formId: String,
    val permissions: List<String>
)
