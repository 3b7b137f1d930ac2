package net.quaritor.snap.module.newtaskmanager

/**
 * Pairs a request class with its input data. Both are read only through the getters.
 */
data class WorkRequestModel<T>(private val workRequestClass: Class<T>, private val data: WorkRequestData) {

    fun getRequestClass() = workRequestClass

    fun getRequestData() = data
}
