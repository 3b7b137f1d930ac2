package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps

import app.kiosk.LockdownEventType
import entity.XSightTopicsEntity
import net.quaritor.snap.database.RoomDatabaseProvider
import net.quaritor.snap.module.cordova.ixlavex.XSightTopicDataType
import net.quaritor.snap.module.cordova.ixlavex.XSightTopicType
import net.quaritor.snap.utils.SnapUtils
import javax.inject.Inject

/**
 * Keeps the XSight topics of the lockdown app in the global database: the logged-in lockdown
 * user's name and group are stored as topics of the lockdown app's tenant, app and environment,
 * so that their values can be written (updateTopicValue) after a login and removed at logout.
 */
class XTSightAppTopicsProcessor @Inject constructor(
    private val roomDatabaseHelper: RoomDatabaseProvider
) {

    /**
     * Writes the lockdown user topics under the given app, environment and tenant; a topic that is
     * already stored keeps its value.
     */
    fun refreshLockdownTopics(appId: Int, envId: Int, tenantId: Int) {
        val topicDao = roomDatabaseHelper.globalDatabase.topicDao() ?: return
        for (topic in listOf(LockdownEventType.USERNAME_TOPIC, LockdownEventType.USER_GROUP_TOPIC)) {
            val topicId = topic.lockdownEventTypeId
            val value = topicDao.findValueByTopicId(topicId) ?: ""
            val entity = XSightTopicsEntity(
                topicId, topicId, topic.name, tenantId, appId, envId,
                XSightTopicDataType.STRING.toInt(), XSightTopicType.SYSTEM.toInt(),
                "", value, "", "", false
            )
            entity.lastUpdated = SnapUtils.getUtcTimeMillis()
            topicDao.insert(entity)
        }
    }
}
