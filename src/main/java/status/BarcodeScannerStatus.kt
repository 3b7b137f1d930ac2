package status

/** The state of one scan, as the scanner app reports it under the key barcodeScannerStatus. */
enum class BarcodeScannerStatus(val value: Int) {
    SUCCESS(0),
    FAILURE(1),
    CANCELLED(2);

    companion object {
        /** An unknown code counts as FAILURE. */
        fun fromValue(value: Int): BarcodeScannerStatus = values().firstOrNull { it.value == value } ?: FAILURE
    }
}
