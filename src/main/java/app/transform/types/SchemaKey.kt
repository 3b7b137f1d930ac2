package app.transform.types

/** Keys the schema reserves in each feature object. */
enum class SchemaKey(val value: String) {
    RETURN_TYPE("returnType"),
    DESCRIPTION("description"),
    FEATURE_TYPE("featureType"),
    SHOULD_VALIDATE("shouldValidate"),
    ARGUMENTS("arguments"),
    REFERENCE("reference"),
    ITEM("item")
}
