/*
 * Pairs a work request class with the WorkRequestData passed to it.
 */
package net.quaritor.snap.module.newtaskmanager

data class WorkRequestModel<T>(val requestClass: Class<T>, val requestData: WorkRequestData)
