package net.quaritor.snap.module.newtaskmanager

/**
 * The input of a work request: values under the names in [Keys]. It stays in memory (see
 * [WorkDataStore]), so it may hold callbacks and other objects that WorkManager's Data can't.
 */
class WorkRequestData : HashMap<String, Any?>()
