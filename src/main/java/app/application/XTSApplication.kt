/*
 * Holds shared application state as a singleton: context, feature handle, feature list, schema
 * version, socket info and a pending schema. The has methods report which parts are set, and
 * getSchema waits on the schema only when both items and the deferred are present.
 */
package app.application

import android.content.Context
import app.feature.IFeature
import app.transform.keys.Feature
import norvolin.AppComponent
import norvolin.DaggerAppComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

@Singleton
class XTSApplication @Inject constructor() {
    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so the component is built once, on the first
         * getFeature call.
         */
        private val featureLazy = lazy { DaggerAppComponent.builder().build() }
        fun getFeature(): AppComponent = featureLazy.value
    }

    lateinit var context: Context
    lateinit var iFeature: IFeature
    var items: List<Feature> = ArrayList()
    // Zero means no schema version has been set
    var schemaVersion = 0
    lateinit var socketInfo: String
    var schemaDeferred: Deferred<JSONObject>?=null
    var initialized=false
    fun hasItems()=items.isNotEmpty()
    /**
     * Checking isInitialized lets callers avoid the exception thrown by reading an unset lateinit
     * property.
     */
    fun hasContext() = ::context.isInitialized
    fun hasSchemaVersion() = schemaVersion!=0
    fun hasSocketInfo() = ::socketInfo.isInitialized
    fun getSchema(): JSONObject {
        return if(items.isNotEmpty() && schemaDeferred!=null){
            // Blocks the calling thread until the deferred completes; if the deferred failed,
            // await rethrows its exception here.
            runBlocking {
                schemaDeferred!!.await()
            }
        }
        else JSONObject()
    }
}
