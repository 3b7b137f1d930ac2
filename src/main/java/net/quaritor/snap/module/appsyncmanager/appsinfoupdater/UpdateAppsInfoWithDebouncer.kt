package net.quaritor.snap.module.appsyncmanager.appsinfoupdater

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.quaritor.snap.utils.Logger

/**
 * Each call restarts the wait for its deviceId. Only the last call for a deviceId made within
 * debounceDelayMs (15 s by default) runs its action.
 */
class UpdateAppsInfoWithDebouncer(private val debounceDelayMs: Long = 15000L) {
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private val debounceJobs = mutableMapOf<String, Job>()

    fun debounce(action: (String) -> Unit, deviceId: String) {
        // Cancelling drops the earlier pending action for the same deviceId.
        debounceJobs[deviceId]?.cancel()
        debounceJobs[deviceId] = coroutineScope.launch {
            delay(debounceDelayMs)
            Logger.logDebug("[UpdateAppsInfoWithDebouncer][debounce] Start executing updateAppInfo API")
            action(deviceId)
        }
    }

    fun cancelDebounce() {
        debounceJobs.values.forEach { it.cancel() }
    }
}
