/*
 * Sends each system back press to a BackPressListener, using the platform OnBackInvokedDispatcher
 * on SDK levels above TIRAMISU and an always-enabled AndroidX OnBackPressedCallback on older ones.
 */
package net.quaritor.snap.ui.activities

import android.os.Build
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

class BackPressRegistrar {
    fun registerBackPressCallback(backPressCallback: BackPressListener, activity: AppCompatActivity) {
        // The check is strictly greater, so TIRAMISU itself still takes the AndroidX dispatcher
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                invokeBackPress(backPressCallback)
            }
        } else {
            activity.onBackPressedDispatcher.addCallback(
                BackPressCallback(backPressCallback)
            )
        }
    }

    private fun invokeBackPress(backPressCallback: BackPressListener) {
        backPressCallback.onBackPress()
    }

    /**
     * The callback is built enabled, so it consumes every back press until it is removed from the
     * dispatcher.
     */
    private class BackPressCallback(private val backPressCallback: BackPressListener) : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backPressCallback.onBackPress()
        }
    }
}
