package app.xts

interface FingerprintSource {

    fun getDefaultId(): String

    /**
     * With id omitted, getDefaultId() is used.
     */
    fun getFingerprints(id: String = getDefaultId()): List<String>
}
