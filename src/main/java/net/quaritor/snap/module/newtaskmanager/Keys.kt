/*
 * Holds a fixed set of string keys, exposed as read-only properties on the companion object so
 * that callers write Keys.deviceId instead of repeating a literal. Each value matches its property
 * name exactly, except handler and alias, which carry an m prefix. No two values are equal, so no
 * two keys collide in a shared lookup.
 */
package net.quaritor.snap.module.newtaskmanager

/**
 * The class has no instance members, so an instance of it is of no use and every access goes
 * through the companion.
 */
class Keys {

    /**
     * These are plain val rather than const val, so each one is read through a getter at run time
     * and cannot be used where Kotlin requires a compile-time constant, such as an annotation
     * argument.
     */
    companion object {

        /**
         * Changing a value here changes the key that every reader and writer uses, so anything
         * keyed under the old string would no longer match.
         */
        val deviceId: String = "deviceId"
        val businessAppAccessTypeTimestampList: String = "businessAppAccessTypeTimestampList"
        val callback: String = "callback"
        val fileDetail: String = "fileDetail"
        val deviceDetails: String = "deviceDetails"
        val fontDownloadExecutor: String = "fontDownloadExecutor"
        val appId: String = "appId"
        val environmentId: String = "environmentId"
        val updateMCInstanceToServerTaskExecutor: String = "updateMCInstanceToServerTaskExecutor"
        val lockdownProfilePayload: String = "lockdownProfilePayload"
        val resetAckListener: String = "resetAckListener"
        val userListPreferencePushExecutor: String = "userListPreferencePushExecutor"
        val userListPreferencePullExecutors: String = "userListPreferencePullExecutors"
        val isPush: String = "isPush"
        val qrCode: String = "qrCode"
        val appSpecificInfoExecutor: String = "appSpecificInfoExecutor"
        val groupListExecutor: String = "groupListExecutor"
        val userListExecutor: String = "userListExecutor"
        val appDownLoadInfo: String = "appDownLoadInfo"
        val iDownloadProgressListener: String = "iDownloadProgressListener"
        val catalogueController: String = "catalogueController"
        val priorityAppId: String = "priorityAppId"
        val priorityAppEnvironmentId: String = "priorityAppEnvironmentId"
        val isLockdownLauncherClicked: String = "isLockdownLauncherClicked"
        val eventLog: String = "eventLog"
        val eventLogList: String = "eventLogList"
        val announcementRequest: String = "announcementRequest"
        val appConfigInfo: String = "appConfigInfo"
        val appStateListener: String = "appStateListener"
        val iAppStateListenerShortcutHandlerActivity: String = "iAppStateListenerShortcutHandlerActivity"
        val replicationRequest: String = "replicationRequest"
        val tenantIconUrl: String = "tenantIconUrl"
        val appInfo: String = "appInfo"
        val isLast: String = "isLast"
        val isAppOnlySync: String = "isAppOnlySync"
        val appMasterConfigurationsPendingEntities :String="appMasterConfigurationsPendingEntities"
        val appSyncHandler :String="appSyncHandler"
        val iAppsInfoUpdater :String="iAppsInfoUpdater"
        val networkCallListener:String="networkCallListener"
        /**
         * Unlike most keys, this value differs from the property name: Keys.handler resolves to
         * "mHandler", so a lookup by the literal "handler" would miss it.
         */
        val handler:String="mHandler"
        /**
         * This follows the same pattern as handler: Keys.alias is "mAlias", not "alias".
         */
        val alias:String="mAlias"
        val executor:String="executor"
        val username:String="username"
        val enrollmentUrl:String="enrollmentUrl"
        val verifyUserTypeNetworkListener:String="verifyUserTypeNetworkListener"
        val userLoginData:String="userLoginData"
        val accessCode:String="accessCode"
        val deploymentId:String="deploymentId"
        val passwordResetApiCallback:String="passwordResetApiCallback"
        val enrollmentTaskCallback:String="enrollmentTaskCallback"
        val emailId:String="emailId"
        val isRetry:String="isRetry"
        val tenantId:String="tenantId"
        val enrollmentId:String="enrollmentId"
        val delegate:String="delegate"
        val shouldCloseRevokedPermissionApps:String="shouldCloseRevokedPermissionApps"
        val codeVerifier:String="codeVerifier"
        val serverBaseUrl:String="serverBaseUrl"
        val uri:String="uri"
        val fileName:String="fileName"
        val workFlowRequestsParams:String="workFlowRequestsParams"
        val assetId:String="assetId"
        val workFlowPushRequestExecutor:String="workFlowPushRequestExecutor"
        val improvedNetworkCallListener:String="improvedNetworkCallListener"
        val networkRequest:String="networkRequest"
        /**
         * A new key must have a value distinct from every existing one, because two properties
         * sharing a string would read and overwrite the same entry.
         */
        val appInfoList:String="appInfoList"
    }
}
