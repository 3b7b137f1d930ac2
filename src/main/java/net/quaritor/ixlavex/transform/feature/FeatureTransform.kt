package net.quaritor.ixlavex.transform.feature

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import app.application.XTSApplication
import app.feature.IFeature
import app.transform.keys.Feature
import javax.inject.Inject
import net.quaritor.ixlavex.error.build.MetadataNotFoundException
import net.quaritor.snap.R
import schema.SchemaBuilder

/**
 * Turns the features an app offers into the IPC service's schema, and reads the socket's host and
 * type from the app's manifest meta-data.
 */
object FeatureTransform {

    fun readBundle(context: Context): Bundle? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    fun resolveHost(context: Context, bundle: Bundle?): String = metaData(context, bundle, R.string.host)

    fun resolveType(context: Context, bundle: Bundle?): String = metaData(context, bundle, R.string.type)

    private fun metaData(context: Context, bundle: Bundle?, keyId: Int): String {
        val key = context.getString(keyId)
        return bundle?.getString(key) ?: throw MetadataNotFoundException(key)
    }

    /**
     * The app hands its IFeature and its features to the service here; the schema is built from
     * them and saved, and from then on consumers can read it.
     */
    class Transformer {

        @Inject
        lateinit var schemaBuilder: SchemaBuilder

        init {
            XTSApplication.getFeature().injectTransformer(this)
        }

        fun transform(context: Context, feature: IFeature, items: List<Feature>, schemaVersion: Int = 2) {
            val app = XTSApplication.getFeature().xtsApplication()
            app.context = context.applicationContext
            app.iFeature = feature
            app.items = items
            app.schemaVersion = schemaVersion
            schemaBuilder.buildJson()
            schemaBuilder.saveSchema()
        }
    }
}
