package net.quaritor.snap.module.ixlavex.analysis

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.application.XTSApplication
import net.quaritor.ixlavex.transform.feature.FeatureTransform
import net.quaritor.snap.utils.Logger

/**
 * Advertises the app's device-data schema again (WorkScheduler.enqueueIxlaVexSchema): the features
 * handed to the IPC service are built into the schema anew and saved, so its consumers read the
 * current one after a lockdown app or policy change.
 */
class IxlaVexSchemaService(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val app = XTSApplication.getFeature().xtsApplication()
        if (!app.hasItems()) {
            Logger.logDebug("[IxlaVexSchemaService][doWork] no features handed to the service yet, nothing to advertise")
            return Result.success()
        }
        return try {
            FeatureTransform.Transformer().transform(applicationContext, app.iFeature, app.items, app.schemaVersion)
            Result.success()
        } catch (e: Exception) {
            Logger.logException("[IxlaVexSchemaService][doWork] schema could not be advertised", e)
            Result.failure()
        }
    }
}
