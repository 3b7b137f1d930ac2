/*
 * Turns Feature definitions into a versioned JSON schema, and regroups a socket's stored schema
 * JSON into an array of groups that share app-level feature info. buildSchema writes a version
 * marker, then one object per feature through buildFeatureObject. For ARRAY and OBJECT return
 * types, buildFeatureObject recurses through buildTypeSchema, buildArraySchema and
 * buildObjectSchema. generateSchemaV2 reads socket.json back, keying each entry by a CompositeKey
 * from buildFeatureInfo and collecting buildParameter output under it. buildSchemaMetadata and
 * toSortedHash record the package details and an order-independent hash.
 */
package schema

import android.util.Log
import app.application.XTSApplication
import app.ipc.Socket
import net.quaritor.snap.R
import app.transform.keys.CompositeKey
import app.transform.keys.Feature
import app.transform.types.FeatureKey
import app.transform.types.FeatureType
import app.transform.types.ReturnType
import app.transform.types.SchemaKey
import app.util.PackageDetails
import net.quaritor.ixlavex.error.exceptions.SchemaException
import net.quaritor.ixlavex.error.schema.build.SchemaArgsException
import net.quaritor.ixlavex.transform.feature.FeatureTransform
import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses share app, which supplies the initialization flag, schema version, context and socket
 * info that the builders below read.
 */
abstract class BaseSchema(internal val app: XTSApplication) {

    internal  val tag: String = "XTremeSocket"

    companion object {
        /**
         * Group 1 captures the version digits of names made by schemaFileName, so
         * schemaFileName(3) gives "schema_V3.json" with group 1 equal to "3".
         */
        private val SCHEMA_FILE_PATTERN = Regex("schema_V(\\d+).json")
        internal fun schemaFileName(version: Int) = "schema_V$version.json"

        const val SCHEMA_VERSION_KEY = "schemaVersion"
        const val SCHEMA_CREATED_TIME_KEY = "schemaCreatedTime"
        const val HASH_CODE_KEY = "hashCode"
        const val PACKAGE_NAME_KEY = "packageName"
        const val PACKAGE_VERSION_NAME_KEY = "packageVersionName"
        const val PACKAGE_VERSION_CODE_KEY = "packageVersionCode"
        const val PACKAGE_INSTALLED_TIME_KEY = "packageInstalledTime"
        const val SOCKET_INFO_KEY = "socketInfo"
        const val CONFIG_FILE_NAME = "xtsConfig.json"

        internal fun getSchemaFilePattern(): Regex {
            return SCHEMA_FILE_PATTERN
        }
    }


    /**
     * getString throws JSONException when the feature type is missing, and FeatureType.valueOf
     * throws IllegalArgumentException for a name that matches no constant.
     */
    protected fun isEventFeature(featureObject: JSONObject): Boolean {
        return FeatureType.valueOf(featureObject.getFeatureType()) == FeatureType.EVENT
    }

    protected fun isPollFeature(featureObject: JSONObject): Boolean {
        return FeatureType.valueOf(featureObject.getFeatureType()) == FeatureType.POLL
    }

    /**
     * Yields the keys that no SchemaKey or FeatureKey value names; buildFeatureInfo copies these
     * into the group key as extra app-level fields.
     */
    private fun JSONObject.remainingKeys(): Iterator<String> {
        // Clone the JSONObject to avoid modifying the original
        val clone = JSONObject(this.toString())

        for (key in SchemaKey.entries) {
            clone.remove(key.value)
        }

        // Remove other data specific keys
        for (key in FeatureKey.entries) {
            clone.remove(key.value)
        }

        return clone.keys()
    }

    //region Extensions
    fun getReferenceObject(jsonObject: JSONObject): JSONObject {
        return jsonObject.getJSONObject(SchemaKey.REFERENCE.value)
    }

    fun getReturnTypeStr(jsonObject: JSONObject): String {
        return jsonObject.getString(SchemaKey.RETURN_TYPE.value)
    }

    /**
     * optBoolean falls back to app.initialized when the flag is absent or not a boolean;
     * buildFeatureObject writes the flag only when feature.flag is non-null.
     */
    fun shouldValidate(jsonObject: JSONObject): Boolean {
        return jsonObject.optBoolean(SchemaKey.SHOULD_VALIDATE.value, app.initialized)
    }

    /**
     * Sorts the caller's list in place. List.hashCode depends on element order, so sorting by name
     * first makes [b, a] and [a, b] hash the same.
     */
    fun toSortedHash(features: MutableList<Feature>): Int {
        features.sortWith(FeatureComparator())
        return features.hashCode()
    }

    fun generateSchemaV2(socket: Socket):JSONArray{
        Log.d(tag,"generateSchemaV2: "+socket.name+" (${socket.appName})")
        val groupedByFeatureInfo = linkedMapOf<CompositeKey, JSONArray>()

        // Group features by featureInfo
        for (key in socket.json.keys()) {
            // The version marker written by buildSchema is an Int, not an object, so getJSONObject
            // would throw on it.
            if (key != FeatureKey.SCHEMA_VERSION.value) {
                val json = socket.json.getJSONObject(key)
                val featureKey = buildFeatureInfo(socket,json)
                val featureObject = buildParameter(json, key)
                // Entries go into one group only when their CompositeKeys are equal. linkedMapOf
                // keeps the groups in first-seen order.
                groupedByFeatureInfo.getOrPut(featureKey) { JSONArray() }.put(featureObject)
            }
        }

        val wrappedSchema = JSONArray()

        for ((key, value) in groupedByFeatureInfo) {
            // Each wrapper starts from the group's app-level fields and carries its parameter
            // objects under T_LIST.
            val wrapper = JSONObject(key.map)
            wrapper.put(FeatureKey.T_LIST.value, value)
            wrappedSchema.put(wrapper)
        }
        return wrappedSchema
    }

    internal fun buildSchemaMetadata(hashCode: Int): JSONObject {
        val json = JSONObject().apply {
            put(SCHEMA_VERSION_KEY, app.schemaVersion)
            // The creation time changes with every call, so metadata built from the same hash can
            // still differ.
            put(SCHEMA_CREATED_TIME_KEY, System.currentTimeMillis())
            put(HASH_CODE_KEY, hashCode)

            put(PACKAGE_NAME_KEY, app.context.packageName)
            val (packageVersionCode, packageVersionName) = PackageDetails.packageVersion(app.context)
            put(PACKAGE_VERSION_CODE_KEY, packageVersionCode)
            put(PACKAGE_VERSION_NAME_KEY, packageVersionName)
            put(PACKAGE_INSTALLED_TIME_KEY, PackageDetails.installTime(app.context))
            put(SOCKET_INFO_KEY, app.socketInfo)

            val bundle = FeatureTransform.readBundle(app.context)
            // The key names for host and type come from string resources rather than from the
            // constants above.
            put(app.context.getString(R.string.host), FeatureTransform.resolveHost(app.context, bundle))
            put(app.context.getString(R.string.type), FeatureTransform.resolveType(app.context, bundle))

        }
        return json
    }
    /**
     * Arguments must be scalar: an ARRAY or OBJECT child throws SchemaArgsException. A repeated
     * argument name overwrites the earlier type.
     */
    private fun buildArguments(args: ArrayList<Feature>): JSONObject = JSONObject().apply {
        for (arg in args) {
            if(needsNestedSchema(arg.returnType)) throw SchemaArgsException(arg.returnType.toString())
            put(arg.name, arg.returnType)
        }
    }

    fun getArguments(jsonObject: JSONObject): JSONObject {
        return jsonObject.getJSONObject(SchemaKey.ARGUMENTS.value)
    }

    /**
     * Returns null only when the key is absent. A present value that isn't an object makes
     * getJSONObject throw.
     */
    fun getOptionalObject(schema: JSONObject, key: String): JSONObject? = when {
        hasKey(schema, key) -> schema.getJSONObject(key)
        else -> null
    }

    private fun buildFeatureObject(feature: Feature): JSONObject = JSONObject().apply {
        val jsonObject = this
        jsonObject.put(FeatureKey.KEY.value, feature.name)
        put(SchemaKey.RETURN_TYPE.value, feature.returnType)
        put(SchemaKey.DESCRIPTION.value, feature.description)
        put(SchemaKey.FEATURE_TYPE.value, feature.featureType)

        // Leaving the flag out lets shouldValidate fall back to app.initialized when reading.
        feature.flag?.let { put(SchemaKey.SHOULD_VALIDATE.value, it) }

        if (feature.children.isNotEmpty()) {
            put(SchemaKey.ARGUMENTS.value, buildArguments(feature.children))
        }

        // Custom params; keys reserved by the schema are rejected
        for ((key, value) in feature.params) {
            if (isReservedKey(key)) throw SchemaException("key \"$key\" cannot be used as its already being used in the XTS library.")
            put(key, value)
        }

        // The nested schema is written last, under ITEM for arrays or REFERENCE for objects.
        if (needsNestedSchema(feature.returnType)) {
            val (key, value) = feature.buildTypeSchema()
            put(key, value)
        }
    }

    fun needsNestedSchema(type: ReturnType): Boolean =
        isArrayType(type) || isObjectType(type)

    private fun parseFeatureType(featureType: String): FeatureType {
        return FeatureType.valueOf(featureType)
    }

    /**
     * Only these runtime types are recognized: null, Float and other Number types map to
     * UNDEFINED.
     */
    protected fun Any?.typeOf(): ReturnType = when (this) {
        is String    -> ReturnType.STRING
        is Int       -> ReturnType.INTEGER
        is Long      -> ReturnType.LONG
        is Boolean   -> ReturnType.BOOLEAN
        is Double    -> ReturnType.DOUBLE
        is JSONArray -> ReturnType.ARRAY
        is JSONObject -> ReturnType.OBJECT
        else         -> ReturnType.UNDEFINED
    }
    private fun buildFeatureInfo(socketPackage: Socket, json: JSONObject): CompositeKey {
        // PID, version and signature always come from the socket. App name and F_LST can be
        // overridden per entry, and a null socket type becomes an empty F_LST default.
        val featureInfo = buildMap<String, Any> {
            put(FeatureKey.PID.value, socketPackage.name)
            put(FeatureKey.APP_NM.value, json.optString(FeatureKey.APP_NM.value, socketPackage.appName))
            put(FeatureKey.F_LST.value, json.optString(FeatureKey.F_LST.value, socketPackage.type ?: ""))
            put(FeatureKey.VERSION.value, socketPackage.version)
            put(FeatureKey.SIGNATURE.value, socketPackage.signature)
            val description = json.optString(FeatureKey.DESCRIPTION.value)
            // Description is added only when non-empty, so a blank description doesn't split a
            // group.
            if(description.isNotEmpty()) put(FeatureKey.DESCRIPTION.value, description)
            json.remainingKeys().forEach { key ->
                put(key, json.get(key))
            }
        }
        return CompositeKey(featureInfo)
    }

    /**
     * For items x:STRING and y:ARRAY of INTEGER, this yields REFERENCE → {x:{RETURN_TYPE:STRING},
     * y:{RETURN_TYPE:ARRAY, ITEM:{RETURN_TYPE:INTEGER}}}, recursing for nested types.
     */
    private fun buildObjectSchema(objectItems: ArrayList<Feature>): Pair<String, JSONObject> {
        if (objectItems.isEmpty()) throw SchemaException("objectItems cannot be empty")
        val referenceObject = JSONObject().apply {
            for (feature in objectItems) {
                put(feature.name, JSONObject().apply {
                    put(SchemaKey.RETURN_TYPE.value, feature.returnType)
                    if (needsNestedSchema(feature.returnType)) {
                        val (key, value) = feature.buildTypeSchema()
                        put(key, value)
                    }
                })
            }
        }
        return SchemaKey.REFERENCE.value to referenceObject
    }

    /**
     * Any non-array type goes to buildObjectSchema. Callers reach this only after
     * needsNestedSchema, so that case is OBJECT.
     */
    private fun Feature.buildTypeSchema(): Pair<String, JSONObject> {
        return when {
            isArrayType(returnType) -> buildArraySchema(this)
            else -> buildObjectSchema(items)
        }
    }

    internal fun buildSchema(features: List<Feature>): JSONObject {
        // Version 2 marks this layout. A later feature with the same name overwrites an earlier
        // one.
        val json = JSONObject().put(FeatureKey.SCHEMA_VERSION.value, 2)
        features.forEach { feature ->
            val key = feature.name
            val value = buildFeatureObject(feature)
            json.put(key, value)
        }
        return json
    }

    fun getItemObject(jsonObject: JSONObject): JSONObject {
        return jsonObject.getJSONObject(SchemaKey.ITEM.value)
    }
    private fun buildParameter(json: JSONObject,originalKey: String):JSONObject{
        val parameter = JSONObject()
        // opt returns null for a missing key, so key and message both fall back to the entry's
        // original key.
        val key = json.opt(FeatureKey.KEY.value) ?: originalKey
        parameter.put(FeatureKey.KEY.value,key)
        val message = json.opt(FeatureKey.MESSAGE.value) ?: originalKey
        parameter.put(FeatureKey.MESSAGE.value,message)
        val dataType = json.resolveDataType()
        parameter.put(FeatureKey.DATATYPE.value,dataType)
        // Display fields are copied only when present, so absent ones stay absent rather than
        // becoming null.
        for(item in listOf(FeatureKey.DISPLAY_TOPIC,FeatureKey.DISPLAY_UNITS,FeatureKey.SIGNIFICANT_CHANGE,FeatureKey.SC_VALUES,FeatureKey.RANGES,FeatureKey.FREQUENCY)){
            val value = json.opt(item.value)
            if(value != null){
                parameter.put(item.value,value)
            }
        }
        // Read under the SchemaKey description name but written under the FeatureKey one.
        val description = json.optString(SchemaKey.DESCRIPTION.value)
        if(description.isNotEmpty()) parameter.put(FeatureKey.DESCRIPTION.value,description)
        return parameter
    }

    //endregion

    //region JSONObject Key Helpers

    private fun isReservedKey(key: String): Boolean =
        SchemaKey.entries.any { it.value == key }

    fun isArrayType(type: ReturnType): Boolean =
        type == ReturnType.ARRAY

    fun isObjectType(type: ReturnType): Boolean =
        type == ReturnType.OBJECT

    fun getDescription(jsonObject: JSONObject): String =
        jsonObject.getString(SchemaKey.DESCRIPTION.value)

    private fun JSONObject.getFeatureType(): String =
        getString(SchemaKey.FEATURE_TYPE.value)

    fun hasKey(jsonObject: JSONObject, key: String): Boolean =
        jsonObject.has(key)

    /**
     * EVENT and FEATURE_PLUGIN_EVENT use their own feature-type code. Every other entry uses its
     * return type's code, and ReturnType.valueOf throws when the stored name matches no constant.
     */
    private fun JSONObject.resolveDataType(): Int {
        val featureTypeStr = optString(SchemaKey.FEATURE_TYPE.value)
        return when {
            featureTypeStr == FeatureType.EVENT.name -> FeatureType.EVENT.value
            featureTypeStr == FeatureType.FEATURE_PLUGIN_EVENT.name -> FeatureType.FEATURE_PLUGIN_EVENT.value
            else -> parseReturnType(optString(SchemaKey.RETURN_TYPE.value)).value
        }
    }

    fun parseReturnType(returnType: String): ReturnType =
        ReturnType.valueOf(returnType)

    /**
     * resolvedType is the element type. Only OBJECT elements get a REFERENCE built from
     * feature.items, so arrays of arrays record just the element type.
     */
    private fun buildArraySchema(feature: Feature): Pair<String, JSONObject> {
        val arrayItem = feature.resolvedType ?: throw SchemaException("arrayItem cannot be null")
        val jsonObject = JSONObject().apply {
            put(SchemaKey.RETURN_TYPE.value, arrayItem)
            if (isObjectType(arrayItem)) {
                val (key, value) = buildObjectSchema(feature.items)
                put(key, value)
            }
        }
        return SchemaKey.ITEM.value to jsonObject
    }
    //endregion

    private class FeatureComparator : Comparator<Feature> {
        /**
         * Compares names only. sortWith is stable, so features with equal names keep their
         * relative order.
         */
        override fun compare(a: Feature, b: Feature): Int {
            return compareValues(a.name, b.name)
        }
    }

}
