/*
 * Binds to a service found by an intent action made of a fixed prefix plus a suffix from the
 * subclass, then runs caller blocks against the wrapped interface. useSafeService resolves the
 * target through the package manager and reuses a cached interface if one is held. Otherwise it
 * binds and suspends until onServiceConnected completes a shared deferred, or until five seconds
 * pass. A DeadObjectException from the block drops the cache, unbinds and retries the whole path
 * once.
 */
package net.quaritor.mobicontrol.sharedservice.proxy

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicReference

/**
 * Subclasses supply the action suffix and the conversion from IBinder to T. The instance itself is
 * the ServiceConnection handed to bindService and unbindService.
 */
abstract class BaseSotiUnifiedServiceProxy<T>(private val context: Context) : ServiceConnection {
    companion object {

        private const val LOG_TAG = "BaseSotiUnifiedServiceProxy"
        private const val SERVICE_PACKAGE_PREFIX = "net.quaritor.mobicontrol.service."
        private const val BIND_TIMEOUT_MS = 5000L
    }

    /**
     * Holds the connected interface. Null means not yet connected or disconnected, which makes the
     * next call bind again.
     */
    private val service: AtomicReference<T> = AtomicReference()

    /**
     * Concurrent callers share this one pending attempt, so they all await the same connection.
     * Access is guarded by the instance lock.
     */
    private var connectionDeferred: CompletableDeferred<T>? = null

    private suspend fun bindService(intent: Intent): T? {
        // Join the pending binding attempt's deferred, or create one for this attempt
        val deferred = synchronized(this) {
            connectionDeferred ?: CompletableDeferred<T>().also { connectionDeferred = it }
        }

        val bindResult = context.bindService(intent, this, Context.BIND_AUTO_CREATE or 0x200)
        Log.d(LOG_TAG, "bindService: Bind result: {}, $bindResult")
        if (!bindResult) {
            // The bind was refused, so this attempt's deferred is dropped, but only if no newer
            // attempt has replaced it.
            synchronized(this) { if (connectionDeferred === deferred) connectionDeferred = null }
            return null
        }
        return try {
            // Wait for connection with timeout
            withTimeout(BIND_TIMEOUT_MS) {
                deferred.await()
            }
        } catch (e: TimeoutCancellationException) {
            Log.e(LOG_TAG, "Timeout waiting for service", e)
            // On timeout the cache is cleared and the connection unbound, so a late
            // onServiceConnected does not leave a binding nobody tracks.
            service.set(null)
            try {
                context.unbindService(this)
            } catch (ex: IllegalArgumentException) {
                Log.w(LOG_TAG, "Service was not bound", ex)
            }
            null
        } finally {
            // Clearing the deferred after every outcome means the next bind starts with a fresh
            // deferred rather than an already completed or abandoned one.
            synchronized(this) { if (connectionDeferred === deferred) connectionDeferred = null }
        }
    }

    private suspend fun getService(intent: Intent): T {
        //first check def if service is already there
        service.get()?.let {
            return it
        }


        // A null from bindService, meaning refused or timed out, reaches the caller as
        // RemoteException.
        return bindService(intent) ?: throw RemoteException("Service binding timed out")
    }

    private suspend fun resolveService(): T {

        val serviceName = SERVICE_PACKAGE_PREFIX + getServiceSuffix()
        Log.i(LOG_TAG, "getService: $serviceName")
        // Only the first service matching the action is used. No match, or one missing a package
        // or class name, throws.
        queryServices(context, serviceName)?.let {
            val resolveInfo = it
            val className = resolveInfo.serviceInfo?.name
            val pkgName = resolveInfo.serviceInfo?.packageName
            if (className != null && pkgName != null) {
                val serviceIntent = Intent()
                serviceIntent.setComponent(ComponentName(pkgName, className))
                Log.i(LOG_TAG, "getService:Intent for service with service name $className $serviceIntent")
                return getService(serviceIntent)
            }
        }

        throw RemoteException("Unable to resolve service")
    }

    private fun queryServices(context: Context, serviceName: String): ResolveInfo? {
        val intent = Intent(serviceName)
        val resolveInfoList = context.packageManager.queryIntentServices(intent, 0)
        return resolveInfoList.firstOrNull()
    }

    @Synchronized
    private fun unbindIfBound() {
        // getAndSet clears the cache and reports the old value in one step, so unbindService runs
        // only when an interface was cached.
        val wasBound = service.getAndSet(null) != null
        if (wasBound) {
            context.unbindService(this)
        }
    }

    /**
     * Returns the block's result. A DeadObjectException gets one retry; a second one yields null.
     * Other exceptions, including RemoteException from resolving, propagate to the caller.
     */
    suspend fun <R> useSafeService(block: suspend (T) -> R): R? {
        try {
            resolveService()?.let { return block(it) }
        } catch (e: DeadObjectException) {
            Log.w("Service is dead. Attempting to rebind...", e)
        }
        try {
            unbindIfBound()
            return resolveService()?.let { block(it) }   // Retry once
        } catch (e: DeadObjectException) {
            Log.e(LOG_TAG, "useSafeService: Service still dead after retry. ", e)
            return null
        }
    }

    abstract fun getServiceSuffix(): String
    abstract fun wrapBinder(binder: IBinder?): T
    override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
        val serviceInterface = wrapBinder(binder)
        service.set(serviceInterface)
        // The interface is cached before the deferred is completed, so later calls return it
        // without binding.
        connectionDeferred?.complete(serviceInterface)
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        // Once the cache is cleared, the next call rebinds and unbindIfBound skips unbinding.
        service.set(null)
    }

}
