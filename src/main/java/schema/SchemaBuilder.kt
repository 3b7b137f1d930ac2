package schema

import app.application.XTSApplication
import app.ipc.Socket
import app.log.Logger
import app.logging.SocketMethod
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.quaritor.ixlavex.error.exceptions.SchemaException
import org.json.JSONArray
import org.json.JSONObject
import settings.ConfigStore
import settings.Preferences
import app.storage.FileStore

class SchemaBuilder @Inject constructor(
    app: XTSApplication

): BaseSchema(app) {

    private val logTag = "XTremeSocket"


    /**
     * Method: schemaExists (app)
     * Returns true if the schema file of the given app exists.
     */
    @SocketMethod
    fun schemaExists(app: XTSApplication): Boolean {
        // Uses the app passed in, not the injected one, so the file checked is the one named from
        // that app's schemaVersion.
        return FileStore(app.context).file(schemaFileName(app.schemaVersion)).exists()

    }

    fun buildSocketSchema(socket: Socket) : JSONArray {
        return generateSchemaV2(socket)
    }
    /**
     * Builds the schema asynchronously and waits for the result.
     */
    @Throws(SchemaException::class)
    fun buildJson() {
        // Blocks the calling thread until buildSchema finishes; any exception from it comes back
        // through await and leaves this method.
        runBlocking {
            // The Deferred is stored on app before awaiting, so the running build can be reached
            // through app while it is still in progress.
            app.schemaDeferred =
                CoroutineScope(Dispatchers.Default).async(start = CoroutineStart.DEFAULT) {
                    buildSchema(app.items)
                }
            app.schemaDeferred!!.await()
        }
        // Runs only after await returns, so it logs app.schema once the build has completed.
        Logger.info(logTag, "buildJSON: ${app.getSchema()}")
    }

    /**
     * saveSchemaDetails(int schemaHash);
     * Saves the schema, then stores the "schemaDetails" preference with the following info:
     * schemaVersion: version of the schema
     * schemaHash: int value of the schema just built
     * @param schemaHash
     */
    @SocketMethod
    fun saveSchemaDetails(schemaHash: Int) {
        // Writes the schema file before the details preference, so the preference is never updated
        // if this write throws.
        saveSchema()
        val schemaDetails = JSONObject().apply {
            put("schemaVersion", app.schemaVersion)
            put("schemaHash", schemaHash)
        }

        Preferences.save("schemaDetails", schemaDetails.toString())

    }

    fun loadSchema(): JSONObject {
        Logger.debug(logTag, "loadSchema")
        val fileContents = FileStore(app.context).read(schemaFileName(app.schemaVersion))
        // A missing or empty file gives an empty JSONObject; content that is not valid JSON makes
        // the JSONObject constructor throw.
        return if (fileContents.isNullOrEmpty()) {
            Logger.debug(logTag, "loadSchema: schema null or empty")
            JSONObject()
        } else {
            JSONObject(fileContents)
        }
    }

    /**
     * Method: saveXtsConfig (hash schemaHash)
     *  Params:
     * 	schemaHash: int with the hash of the current xtsConfig
     */
    @SocketMethod
    fun saveXtsConfig(schemaHash: Int) {
        // update the metadata with the provided schemaHash
        val saved = FileStore(app.context).write("xtsConfig.json", buildSchemaMetadata(schemaHash).toString())
        Logger.info(logTag, "saveXtsConfig: $saved")

    }

    fun saveSchema() {
        val saved = FileStore(app.context).write(schemaFileName(app.schemaVersion), app.getSchema().toString())
        Logger.info(logTag, "saveSchema: $saved")
    }

    /**
     * isSchemaHashCurrent
     * Returns true if the stored schemaHash matches the given one.
     */
    @SocketMethod
    fun isSchemaHashCurrent(schemaHash: Int): Boolean {
        // If no hash is stored, this reads as 0, so a schemaHash of 0 is reported as current.
        return ConfigStore.loadSchemaDetails().optInt("schemaHash", 0) == schemaHash
    }


}
