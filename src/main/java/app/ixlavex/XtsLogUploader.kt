/*
 * Forwards report uploads and status requests to the event source from AppComponent, after init
 * stores the context on the application object. Calls made before init are logged and ignored. In
 * that case getUploadStatus returns a fresh flow that never emits.
 */
package app.ixlavex

import android.content.Context
import app.application.XTSApplication
import app.log.Logger
import norvolin.AppComponent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Uploads the latest captured IxlaVex report to the configured backend server.
 */
object XtsLogUploader {
    private const val TAG = "XTremeSocket"
    private var initialized = false
    private val appComponent: AppComponent by lazy {
        XTSApplication.getFeature()
    }

    private fun getSockLog() = appComponent

    fun init(context: Context) {
        val settings = getSockLog().xtsApplication()
        settings.context = context
        // Requested only to obtain the event source early; the result is discarded.
        getSockLog().xtsEventSource()
        initialized = true
    }

    /** Uploads the pending crash report if one exists. */
    fun uploadPendingReport() {
        if (!initialized) {
            Logger.error(TAG, "Crash report upload skipped: SockLog has not been initialized.")
            return
        }

        // An empty stack trace asks for a plain log upload rather than a crash report.
        getSockLog().xtsEventSource().subscribeTo("")
    }

    fun getUploadStatus(): SharedFlow<String> {
        if (!initialized) {
            Logger.error(TAG, "Upload status flow is unavailable: SockLog has not been initialized.")
            return MutableSharedFlow()
        }
        return getSockLog().xtsEventSource().getEvents()
    }

}
