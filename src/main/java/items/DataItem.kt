package items

/** One label/value line of an external-widget search result, as the result row shows it. */
data class DataItem(val label: String, val value: String)
