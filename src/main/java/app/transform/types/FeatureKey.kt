package app.transform.types

/** Keys of a feature's entry in the schema and of its grouped (version 2) form. */
enum class FeatureKey(val value: String) {
    SCHEMA_VERSION("schemaVersion"),
    T_LIST("tList"),
    PID("pid"),
    APP_NM("appNm"),
    F_LST("fLst"),
    VERSION("ver"),
    SIGNATURE("sig"),
    DESCRIPTION("desc"),
    KEY("key"),
    MESSAGE("msg"),
    DATATYPE("dtyp"),
    DISPLAY_TOPIC("ldsp"),
    DISPLAY_UNITS("dispUnits"),
    SIGNIFICANT_CHANGE("sc"),
    SC_VALUES("scVals"),
    RANGES("ranges"),
    FREQUENCY("frq")
}
