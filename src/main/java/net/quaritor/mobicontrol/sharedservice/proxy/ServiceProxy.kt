/*
 * Each call on the agent's unified shared service runs inside useSafeService with the
 * SotiUnifiedService that wrapBinder builds from the binder, and getServiceSuffix supplies the
 * action suffix by which the service is found. Commands travel as JSON text through enqueueCommand
 * and return nothing. Queries return their result, and a null result becomes either an empty list
 * or a RemoteException, depending on the call.
 */
package net.quaritor.mobicontrol.sharedservice.proxy

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.IBinder
import android.os.RemoteException
import android.service.notification.StatusBarNotification
import net.quaritor.mobicontrol.sharedservice.SotiEventListener
import net.quaritor.mobicontrol.sharedservice.SotiUnifiedService
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse
import org.json.JSONObject

/**
 * The calls the policies make on the agent's unified shared service, resolved through the intent
 * action SERVICE_PACKAGE_PREFIX + SERVICE_SUFFIX. Commands queued with enqueueCommand are JSON
 * objects with a "command" name.
 */
class ServiceProxy(context: Context) : BaseSotiUnifiedServiceProxy<SotiUnifiedService>(context) {

    companion object {
        const val SERVICE_SUFFIX = "UNIFIED_SHARED_SERVICE"
        const val COMMAND_PERFORM_ACTION = "PERFORM_ACTION"
        const val COMMAND_SHOW_ADMIN_DIALOG = "SHOW_ADMIN_DIALOG"
    }

    override fun getServiceSuffix(): String = SERVICE_SUFFIX

    /**
     * Turns the raw binder into the typed SotiUnifiedService that every useSafeService block
     * receives.
     */
    override fun wrapBinder(binder: IBinder?): SotiUnifiedService =
        SotiUnifiedService.SotiUnifiedServiceStub.asInterface(binder)

    /**
     * Sends, for example, {"command":"PERFORM_ACTION","action":"<action>"}, while showAdminDialog
     * sends only the command field.
     */
    suspend fun performAction(action: String) {
        useSafeService { it.enqueueCommand(JSONObject().put("command", COMMAND_PERFORM_ACTION).put("action", action).toString()) }
    }

    suspend fun showAdminDialog() {
        useSafeService { it.enqueueCommand(JSONObject().put("command", COMMAND_SHOW_ADMIN_DIALOG).toString()) }
    }

    /**
     * The agent answers a macro such as %DEVICENAME% with its value.
     */
    suspend fun resolveMacro(macro: String): String =
        useSafeService { it.queryState(macro) } ?: throw RemoteException("Unable to resolve macro")

    /**
     * When useSafeService yields null, callers get an empty list instead of an exception;
     * getNotifications does the same.
     */
    suspend fun getInstalledApplications(): List<ApplicationInfo> =
        useSafeService { it.getInstalledApplications() } ?: emptyList()

    suspend fun getNotifications(): List<StatusBarNotification> =
        useSafeService { it.getActiveNotifications() } ?: emptyList()

    suspend fun cancelNotification(key: String) {
        useSafeService { it.dismissNotification(key) }
    }

    /**
     * registerEventListener runs before start in the same service call, so the listener is already
     * set when start runs.
     */
    suspend fun register(listener: SotiEventListener) {
        useSafeService {
            it.registerEventListener(listener)
            it.start()
        }
    }

    suspend fun unregister() {
        useSafeService { it.stop() }
    }

    /**
     * Unlike the list queries, a null result here throws RemoteException, so a caller always gets
     * either a response or an exception.
     */
    suspend fun executeScript(script: String): SotiUnifiedServiceResponse =
        useSafeService { it.executeCommand(script) } ?: throw RemoteException("No response to script")
}
