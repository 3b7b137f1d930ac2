/*
 * Reads the stored lockdown app schema for one device, policy version and environment and turns it
 * into a LockdownApp. The two helpers come from the service locator's injector while the object is
 * built.
 */
package net.quaritor.snap.module.lockdown.utils

import javax.inject.Inject

import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.StorageHelper

import exceptions.StorageException

class LockdownAppLoader {
    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var storageHelper: StorageHelper

    init {
        // Fills both lateinit fields; without this, any call to loadLockdownApp would throw on an
        // uninitialized property.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    @Throws(StorageException::class)
    fun loadLockdownApp(deviceId: String, policyVersion: Int, environmentId: String): LockdownApp? {
        val lockdownAppSchemaPath = storageHelper.getLockdownAppSchemaPath(deviceId, policyVersion, environmentId)
        return gsonHelper.fromJsonFile(lockdownAppSchemaPath, LockdownApp::class.java)
    }
}
