package app.transform.types

/** How a feature's value reaches a consumer; value is its data type id in the grouped schema. */
enum class FeatureType(val value: Int) {
    POLL(0),
    EVENT(10),
    FEATURE_PLUGIN_EVENT(11)
}
