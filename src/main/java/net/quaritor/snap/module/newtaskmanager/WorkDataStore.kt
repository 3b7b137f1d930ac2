package net.quaritor.snap.module.newtaskmanager

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps each request's [WorkRequestData] in memory under an id that travels in the work's input.
 */
object WorkDataStore {

    private val store = ConcurrentHashMap<String, WorkRequestData>()

    fun saveWorkData(data: WorkRequestData): String {
        val id = UUID.randomUUID().toString()
        store[id] = data
        return id
    }

    fun getWorkData(id: String?): WorkRequestData? = id?.let { store[it] }

    fun removeWorkData(id: String?) {
        id?.let { store.remove(it) }
    }
}
