package app.businessdata

/**
 * The view ids a workflow item type (id) has on one form of an app and environment, as
 * WorkflowViewsInfoDaoHelper stores them.
 */
data class WorkflowViewsInfo(
    val id: String,
    val appId: Int,
    val envId: Int,
    val formId: String,
    val views: List<String>
)
