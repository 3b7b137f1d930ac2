package net.quaritor.snap.ui.activities.lockdown

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import net.quaritor.mobicontrol.agent.AgentSharedService
import net.quaritor.mobicontrol.sharedservice.policy.notification.SotiNotificationPolicy
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy
import net.quaritor.snap.testing.Await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The kiosk's notification drawer shows the agent's notifications, one group per app with two or
 * more, newest first; a dismissed one is removed at the agent.
 */
@RunWith(RobolectricTestRunner::class)
class LockdownNotificationDrawerTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val agent: AgentSharedService = Robolectric.buildService(AgentSharedService::class.java).create().get()
    private val policy = SotiNotificationPolicy(ServiceProxy(context))

    init {
        val component = ComponentName(context.packageName, AgentSharedService::class.java.name)
        shadowOf(context.packageManager).addServiceIfNotPresent(component)
        shadowOf(context.packageManager).addIntentFilterForService(component, IntentFilter(AgentSharedService.ACTION))
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setComponent(component), component, agent.onBind(Intent(AgentSharedService.ACTION))
        )
    }

    private fun post(packageName: String, id: Int, title: CharSequence, postTime: Long, text: CharSequence? = null) {
        val notification = Notification.Builder(context, "agent").setContentTitle(title).setContentText(text).build()
        agent.postNotification(
            StatusBarNotification(packageName, packageName, id, null, 0, 0, notification, Process.myUserHandle(), null, postTime)
        )
    }

    private fun fetchDrawer(): List<NotificationModel> {
        var models: List<NotificationModel>? = null
        SotiPolicyInvoker.getNotifications(policy, object : LockdownNotificationListener {
            override fun onNotificationReceived(statusBarNotificationList: List<StatusBarNotification>) {
                models = NotificationListGenerator(context).buildNotificationList(statusBarNotificationList)
            }
        })
        val deadline = System.currentTimeMillis() + Await.TIMEOUT_MS
        while (models == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return models!!
    }

    @Test
    fun notificationsOfOneAppAreGroupedAndNewestComesFirst() {
        post("com.example.mail", 1, "First mail", 1000)
        post("com.example.chat", 2, "Chat", 2000)
        post("com.example.mail", 3, "Second mail", 3000)

        val drawer = fetchDrawer()

        assertEquals(listOf(2, 1), drawer.map { it.type })
        val group = drawer[0] as LockdownNotificationGroup
        assertEquals("com.example.mail", group.appId)
        assertEquals(listOf("Second mail", "First mail").sorted(), group.notifications.map { it.title }.sorted())
        assertEquals("com.example.chat", drawer[1].appId)
    }

    @Test
    fun dismissedNotificationLeavesTheAgent() {
        post("com.example.mail", 1, "Mail", 1000)
        post("com.example.chat", 2, "Chat", 2000)
        val chat = fetchDrawer().first { it.appId == "com.example.chat" } as LockdownNotification

        SotiPolicyInvoker.cancelNotification(policy, chat.statusBarNotification.key)

        val deadline = System.currentTimeMillis() + Await.TIMEOUT_MS
        while (fetchDrawer().size != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertEquals(listOf("com.example.mail"), fetchDrawer().map { it.appId })
    }

    @Test
    fun notificationWithStyledTitleAndTextIsListedWithThem() {
        val title = SpannableString("Meeting at noon")
        title.setSpan(StyleSpan(Typeface.BOLD), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val text = SpannableString("Room 4")
        text.setSpan(StyleSpan(Typeface.ITALIC), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        post("com.example.calendar", 1, title, 1000, text)

        val drawer = fetchDrawer()

        assertEquals(
            listOf("Meeting at noon" to "Room 4"),
            drawer.map { (it as LockdownNotification).title to it.body }
        )
    }
}
