/*
 * Delays an action by debounceDelayMs, 15 seconds by default, on Dispatchers.Default, and restarts
 * the wait on every call, so only the last call in a burst runs its action.
 */
package net.quaritor.snap.module.appsyncmanager.appsinfoupdater

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.quaritor.snap.utils.Logger

class UpdateAppsInfoWithDebouncer(private val debounceDelayMs: Long = 15000L) {
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private var debounceJob: Job? = null

    fun debounce(action: (String) -> Unit, deviceId: String) {
        // With the default delay, calls at 0 s and 10 s cancel the first wait, and the action runs
        // once at about 25 s with the second call's deviceId.
        debounceJob?.cancel()
        debounceJob = coroutineScope.launch {
            delay(debounceDelayMs)
            Logger.logDebug("[UpdateAppsInfoWithDebouncer][debounce] Start executing updateAppInfo API")
            action(deviceId)
        }
    }

    fun cancelDebounce() {
        debounceJob?.cancel()
    }
}
