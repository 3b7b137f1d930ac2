package net.quaritor.mobicontrol.sharedservice.policy.notification

import android.os.RemoteException
import android.service.notification.StatusBarNotification
import app.coroutines.DispatcherProvider
import app.coroutines.SingletonProvider
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy

/**
 * Internal wrapper for notification calls to the shared service.
 */
internal class SotiNotificationPolicy(private val proxy: ServiceProxy) {


    /**
     * Cancels an active notification based on its unique key.
     *
     * @param key The unique key of the notification to cancel.
     */
    @Throws(RemoteException::class)
    suspend fun cancelNotification(key: String): Unit = withContext(DispatcherProvider.mainDispatcher()) {
        // Every call in this class runs on DispatcherProvider.mainDispatcher(); the caller
        // suspends until the proxy returns or throws.
        proxy.cancelNotification(key)
    }

    /**
     * Retrieves a list of all active notifications currently in the status bar.
     *
     * @return A list of [StatusBarNotification] objects.
     */
    @Throws(RemoteException::class)
    suspend fun getNotifications(): List<StatusBarNotification> = withContext(DispatcherProvider.mainDispatcher()) {
        // The proxy's list comes back unchanged, and a RemoteException from it reaches the caller.
        proxy.getNotifications()
    }


    /**
     * The proxy wraps the application context, not the context passed in.
     */
    companion object : SingletonProvider<SotiNotificationPolicy>(
        { context -> SotiNotificationPolicy(ServiceProxy(context.applicationContext)) },
    )
}
