package app.transform.keys

import android.util.Log
import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.exceptions.SchemaException
import net.quaritor.ixlavex.error.schema.InvalidReturnTypeException
import org.json.JSONArray
import app.transform.types.FeatureKey
import app.transform.types.FeatureType
import app.transform.types.ReturnType

/**
 * Each instance is checked at construction, so a Feature with ReturnType.UNDEFINED can never
 * exist, including those built by the companion factories.
 */
data class Feature(
    val name: String,
    val returnType: ReturnType,
    val featureType: FeatureType = FeatureType.POLL,
    val description: String = ""
) {

    init {
        if (returnType == ReturnType.UNDEFINED) {
            throw InvalidReturnTypeException()
        }
    }

    /**
     * Free-form key/value settings filled by applyToFeatures, the event factories and putParams;
     * values may be strings, ints or JSONArray instances.
     */
    val params = mutableMapOf<String, Any?>()

    /**
     * For array features this holds the element type while returnType stays ARRAY; the setter is
     * private, so only code inside Feature, such as the companion factories, can set it.
     */
    var resolvedType: ReturnType? = null
        private set(value) {
            if (value == ReturnType.UNDEFINED) {
                throw InvalidReturnTypeException()
            }
            field = value
        }

    /**
     * Public and mutable; hashCode reorders this list by name in place, so callers holding it see
     * the new order.
     */
    var children: ArrayList<Feature> = arrayListOf()

    /**
     * Field definitions for OBJECT features and for arrays of objects; assignable only from inside
     * Feature.
     */
    var items: ArrayList<Feature> = arrayListOf()
        private set

    var flag: Boolean? = null

    /**
     * Both sides' hashCode is computed first, which sorts children and items of both features, so
     * the later list comparisons do not depend on insertion order.
     */
    override fun equals(other: Any?) = other === this ||
            (other is Feature && this.hashCode() == other.hashCode() &&
                    name == other.name && returnType == other.returnType &&
                    description == other.description && featureType == other.featureType &&
                    resolvedType == other.resolvedType && children == other.children &&
                    items == other.items)

    /**
     * Equality compares the same fields that this hash combines; params and flag
     * are not hashed, so features differing only there compare equal. Calling this sorts children
     * and items by name in place.
     */
    override fun hashCode(): Int {
        // place the list in order before adding to the hashcode to ensure consistency.
        children.sortBy { it.name }
        // Ties in name keep their relative order because sortBy is stable.
        items.sortBy { it.name }

        // Enums contribute their ordinal, and a null resolvedType contributes -1 so it differs
        // from any real ordinal.
        val hashcode = listOf(
            name.hashCode(),
            returnType.ordinal.hashCode(),
            description.hashCode(),
            featureType.ordinal.hashCode(),
            children.hashCode(),
            (resolvedType?.ordinal ?: -1).hashCode(),
            items.hashCode()
        )

        // Folds from 7 with multiplier 31: for values [a, b] the result is (7 * 31 + a) * 31 + b;
        // Int overflow wraps silently.
        return hashcode.fold(7) { result: Int, i: Int ->
            result * 31 + i
        }
    }

    companion object {

        /**
         * Extension declared in the companion, so it is usable only where Feature's companion is
         * in scope; it mutates each feature's params in place and returns the same list, not a
         * copy.
         */
        fun List<Feature>.applyToFeatures(
            services: List<String>,
            appName: String = "",
            description: String = "",
            params: Map<String, Any>? = null
        ): List<Feature> {
            // For services ["a", "b"] this gives "a,b"; an empty list still stores an empty string
            // under F_LST.
            val serviceList = services.joinToString(",")
            forEach {
                it.params[FeatureKey.F_LST.value] = serviceList
                if (description.isNotEmpty()) {
                    it.params[FeatureKey.DESCRIPTION.value] = description
                }
                if (appName.isNotEmpty()) {
                    it.params[FeatureKey.APP_NM.value] = appName
                }
                // Custom params are written after the built-in keys; any key equal to a FeatureKey
                // value throws SchemaException, and features earlier in the list have already been
                // modified when that happens.
                params?.let { unwrappedParam ->
                    val keys = FeatureKey.entries.map { key -> key.value }.toSet()
                    unwrappedParam.forEach { param ->
                        if (keys.contains(param.key)) {
                            throw SchemaException("key \"${param.key}\" cannot be used as its already being used in the XTS library.")
                        }
                        it.params[param.key] = param.value
                    }
                }
            }
            return this
        }

        /**
         * The feature is typed ARRAY and the requested element type goes to resolvedType; object
         * elements go through newObjectArray instead.
         */
        fun newArray(
            name: String,
            returnType: ReturnType,
            featureType: FeatureType = FeatureType.POLL,
            description: String = ""
        ): Feature {
            if (returnType == ReturnType.OBJECT) {
                throw SchemaException("Use `arrayOfObj` method for array of objects")
            }
            if (returnType == ReturnType.ARRAY) {
                throw SchemaException("We don't support array of arrays")
            }
            // The constructor validates ARRAY and the setter then validates the element type, so
            // an UNDEFINED element type also throws.
            val feature = Feature(name, ReturnType.ARRAY, featureType, description)
            feature.resolvedType = returnType
            return feature
        }

        /**
         * The caller's items list is stored as is, so later changes to it, and the sorting done by
         * hashCode, show up in both places.
         */
        fun newObjectArray(
            name: String,
            items: ArrayList<Feature>,
            featureType: FeatureType = FeatureType.POLL,
            description: String = ""
        ): Feature {
            val feature = Feature(name, ReturnType.ARRAY, featureType, description)
            feature.resolvedType = ReturnType.OBJECT
            feature.items = items
            return feature
        }

        /**
         * Events are arrays of objects with two ANY fields, n and v, typed EVENT, with msg stored
         * under the MESSAGE key.
         */
        fun newEvent(key: String, msg: String, description: String = ""): Feature {
            val feature = newObjectArray(
                key,
                arrayListOf(Feature("n", ReturnType.ANY), Feature("v", ReturnType.ANY)),
                FeatureType.EVENT,
                description
            )
            feature.params[FeatureKey.MESSAGE.value] = msg
            return feature
        }

        /**
         * Unlike newEvent this builds a single object, not an array, with fields key and v.
         */
        fun newFeaturePluginEvent(key: String, msg: String, description: String = ""): Feature {
            val feature = newObject(
                key,
                arrayListOf(Feature("key", ReturnType.ANY), Feature("v", ReturnType.ANY)),
                FeatureType.FEATURE_PLUGIN_EVENT,
                description
            )
            feature.params[FeatureKey.MESSAGE.value] = msg
            return feature
        }

        fun newLiveViewFeature(
            key: String,
            msg: String,
            dtyp: ReturnType,
            dispUnits: String,
            ranges: List<Any>,
            sc: Int?,
            frq: Int,
            scVals: List<Int>?,
            description: String = ""
        ): Feature {
            // Types rejected by isLvType fail before any range checking.
            if (!dtyp.isLvType()) {
                throw SchemaException("ReturnType.$dtyp is not supported by live view")
            }

            // Validate ranges based on returnType
            val (isValid, exception) = validateRanges(dtyp, ranges)
            if (!isValid) {
                // The validators return a non-null exception whenever they report invalid, so this
                // throws the specific SchemaException.
                throw exception!!
            }
            val feature = Feature(key, dtyp, FeatureType.POLL, description)
            // A display flag of 1 makes putParams also store the ranges.
            feature.putParams(dtyp, msg, dispUnits, 1, ranges, sc, frq, scVals)
            return feature
        }

        /**
         * Same type check as live view, but the display flag is 0 and no ranges are validated or
         * stored.
         */
        fun newPollFeature(
            key: String,
            msg: String,
            dtyp: ReturnType,
            dispUnits: String,
            sc: Int?,
            frq: Int,
            scVals: List<Int>?,
            description: String = ""
        ): Feature {
            if (!dtyp.isLvType()) {
                throw SchemaException("ReturnType.$dtyp is not supported by live view")
            }
            val feature = Feature(key, dtyp, FeatureType.POLL, description)
            feature.putParams(dtyp, msg, dispUnits, 0, emptyList(), sc, frq, scVals)
            return feature
        }

        fun newObject(
            name: String,
            items: ArrayList<Feature>,
            featureType: FeatureType = FeatureType.POLL,
            description: String = ""
        ): Feature {
            val feature = Feature(name, ReturnType.OBJECT, featureType, description)
            feature.items = items
            return feature
        }

        /**
         * Example: [0,10, 11,20, 21,30, 0,0, 0,0] gives pairs (0,10), (11,20), (21,30) after
         * dropping (0,0); none overlap and the starts 0, 11, 21 increase, so it is valid; (0,10)
         * followed by (10,20) fails because the shared end 10 counts as overlap.
         */
        private fun validateIntegerRanges(ranges: List<Any?>): Pair<Boolean, XTSException?> {
            // Check if ranges contain 10 integers
            if (ranges.size != 10 || ranges.any { it !is Int }) {
                return Pair(false, SchemaException("For ReturnType.INTEGER, ranges must contain 10 integers."))
            }

            // chunked(2) on ten values always yields five pairs before the (0,0) pairs are
            // removed.
            val rangePairs = ranges.map { it as Int }.chunked(2).filter { it != listOf(0, 0) }

            // Check if each range pair is in the format (a, b) where a < b (except for (0, 0))
            if (rangePairs.any { it[0] >= it[1] }) {
                return Pair(false, SchemaException("For ReturnType.INTEGER, each range pair must be in the format (min, max), where min < max except for 0,0 pairs."))
            }

            // Check if the ranges overlap
            if (overlaps(rangePairs)) {
                return Pair(false, SchemaException("For ReturnType.INTEGER, range pairs must not overlap except for 0,0 pairs."))
            }

            // Check if the range pairs are monotonic
            val flattenedRange = rangePairs.map { it[0] }
            if (!isMonotonic(flattenedRange)) {
                return Pair(false, SchemaException("For ReturnType.INTEGER, the range pairs must be strictly increasing or strictly decreasing."))
            }

            return Pair(true, null)
        }

        private fun validateStringRanges(ranges: List<Any?>): Pair<Boolean, XTSException?> {
            // Check if ranges contain 5 strings
            if (ranges.size != 5 || ranges.any { it !is String }) {
                return Pair(false, SchemaException("For ReturnType.STRING, ranges must contain 5 strings."))
            }

            // Check if the non-empty strings are distinct
            val nonEmptyStrings = ranges.filterIsInstance<String>().filter { it.isNotEmpty() }
            if (nonEmptyStrings.toSet().size != nonEmptyStrings.size) {
                return Pair(false, SchemaException("For ReturnType.STRING, non-empty strings must be distinct."))
            }

            return Pair(true, null)
        }

        // Pairs that are equal to each other are not treated as overlapping.
        private fun overlaps(ranges: List<List<Int>>): Boolean {
            // Every ordered pair is compared, including each pair with itself, which the
            // inequality test skips; touching endpoints such as (0,10) and (10,20) count as
            // overlapping.
            for (i in ranges.indices) {
                for (j in ranges.indices) {
                    if (ranges[i] != ranges[j] && ranges[i][0] <= ranges[j][1] && ranges[i][1] >= ranges[j][0]) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Lists with fewer than two elements pass, since the loop never runs and both flags stay
         * true.
         */
        private fun isMonotonic(array: List<Int>): Boolean {
            var increasing = true
            var decreasing = true

            for (i in 0 until array.size - 1) {
                // Equal neighbours clear both flags, so any repeated start value makes the list
                // non-monotonic.
                if (array[i] <= array[i + 1]) {
                    decreasing = false
                }
                if (array[i] >= array[i + 1]) {
                    increasing = false
                }
            }

            return increasing || decreasing
        }

        // Function to handle validation based on ReturnType
        private fun validateRanges(returnType: ReturnType, ranges: List<Any?>): Pair<Boolean, XTSException?> {
            return when (returnType) {
                ReturnType.INTEGER -> validateIntegerRanges(ranges)
                ReturnType.STRING -> validateStringRanges(ranges)
                else -> Pair(true, null) // No validation for other return types
            }
        }
    }

    /**
     * The ldsp value is written as DISPLAY_TOPIC and also decides whether ranges are stored:
     * newLiveViewFeature passes 1 and newPollFeature passes 0.
     */
    private fun putParams(
        dtyp: ReturnType, msg: String, dispUnits: String, ldsp: Int, ranges: List<Any>,
        sc: Int?, frq: Int, scVals: List<Int>?
    ) {

        params[FeatureKey.MESSAGE.value] = msg
        params[FeatureKey.DISPLAY_TOPIC.value] = ldsp
        params[FeatureKey.DISPLAY_UNITS.value] = dispUnits
        params[FeatureKey.FREQUENCY.value] = frq
        if (ldsp == 1) {
            // The ranges list is wrapped in a JSONArray before it is stored.
            params[FeatureKey.RANGES.value] = JSONArray(ranges)
        }

        // sc and scVals are stored only for INTEGER; for STRING they are logged and dropped, and
        // for any other type they are ignored without a log.
        if (dtyp == ReturnType.INTEGER) {
            sc?.let {
                params[FeatureKey.SIGNIFICANT_CHANGE.value] = it
            }
            scVals?.let {
                params[FeatureKey.SC_VALUES.value] = JSONArray(it)
            }
        } else if (dtyp == ReturnType.STRING) {
            sc?.let {
                Log.w("XTremeSocket", "For ReturnType.STRING 'sc' won't be considered")
            }
            scVals?.let {
                Log.w("XTremeSocket", "For ReturnType.STRING 'scVals' won't be considered")
            }
        }
    }
}
