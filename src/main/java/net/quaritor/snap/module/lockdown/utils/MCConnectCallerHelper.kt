/*
 * Decides whether the process calling over AIDL is accepted. It resolves the caller's package
 * name, gets its signing signature's SHA-256 hash and compares that with one fixed value. The
 * answer is an AIDLResponse where success is set only on a match and each rejection carries the
 * same invalid-caller error with code 781. Context and the signature detector are injected in
 * init, so the ServiceLocator injector must exist first.
 */
package net.quaritor.snap.module.lockdown.utils

import android.content.Context

import com.google.inject.Inject

import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.module.enrollment.utils.ApplicationSignatureDetector
import net.quaritor.snap.utils.Logger

class MCConnectCallerHelper {

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var applicationSignatureDetector: ApplicationSignatureDetector

    /**
     * There are three ways to fail: the package name resolves to Unknown, the hash lookup throws
     * or gives null or empty, or the hash differs from the expected value; each attaches the same
     * error.
     */
    fun isValidCaller(): AIDLResponse {
        // Built with the no-arg constructor; only the matching branch sets isSuccess, the others
        // only attach an error.
        val response = AIDLResponse()
        val packageName = applicationSignatureDetector.getCallingPackageName(context)

        if ("Unknown" == packageName) {
            Logger.logError("[MCConnectCallerHelper][isValidCaller] Invalid caller packageName: $packageName")
            val errorMessage = context.getString(R.string.invalid_caller_detected)
            val aidlResponseError = AidlResponseFactory.createErrorWithMessage(781, errorMessage)
            response.error = aidlResponseError
            return response
        }
        // An exception here is logged and turned into null, so it ends in the null-or-empty
        // rejection branch instead of propagating.
        val sha256Hash = try {
            applicationSignatureDetector.getSignatureHashSHA256(packageName, context.packageManager)
        } catch (e: Exception) {
            Logger.logException("[MCConnectCallerHelper][isValidCaller] Exception occurred while getting sha256HAsh", e)
            null
        }

        if (!sha256Hash.isNullOrEmpty()) {
            // Exact, case-sensitive string equality, so a hash that differs only in letter case
            // does not match.
            if ("867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67" == sha256Hash) {
                response.isSuccess = true
            } else {
                Logger.logError("[MCConnectCallerHelper][isValidCaller] Invalid caller, Snap agent is release signed but packageName: $packageName is not. Please install valid $packageName agent")
                val errorMessage = context.getString(R.string.invalid_caller_detected)
                val aidlResponseError = AidlResponseFactory.createErrorWithMessage(781, errorMessage)
                response.error = aidlResponseError
            }
        } else {
            Logger.logError("[MCConnectCallerHelper][isValidCaller] Invalid caller packageName: $packageName, sha256HAsh is null or empty")
            val errorMessage = context.getString(R.string.invalid_caller_detected)
            val aidlResponseError = AidlResponseFactory.createErrorWithMessage(781, errorMessage)
            response.error = aidlResponseError
        }
        return response
    }

}
