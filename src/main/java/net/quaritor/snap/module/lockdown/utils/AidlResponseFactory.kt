package net.quaritor.snap.module.lockdown.utils

import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.AIDLResponseError

/**
 * The failure helpers below build their error through createErrorWithMessage, so an empty message
 * never reaches the two-argument AIDLResponseError constructor.
 */
object AidlResponseFactory {
    /**
     * Create an AIDLResponseError instance with the specified error code.
     * @param errorCode the error code.
     * @return the AIDLResponseError instance.
     */
    fun createError(errorCode: Int): AIDLResponseError {
        // Builds an error with no message. createErrorWithMessage also ends up here when it is
        // given an empty message.
        return AIDLResponseError(errorCode)
    }

    /**
     * Create an AIDLResponseError instance with the specified error code and message.
     * @param errorCode the error code.
     * @param errorMessage detail error message.
     * @return the AIDLResponseError instance.
     */
    fun createErrorWithMessage(errorCode: Int, errorMessage: String): AIDLResponseError {
        // An empty error message creates the error from the error code only.
        return if (errorMessage.isEmpty()) {
            createError(errorCode)
        } else {
            AIDLResponseError(errorCode, errorMessage)
        }
    }

    /**
     * Create a failure AIDLResponse instance with the specified error code and error message.
     * @param errorCode the error code.
     * @param errorMessage detail error message.
     * @return the failure AIDLResponse instance.
     */
    fun createFailureResponse(errorCode: Int, errorMessage: String): AIDLResponse {
        // create aidlResponseError
        val aidlResponseError = createErrorWithMessage(errorCode, errorMessage)
        // create and return aidlResponse
        return AIDLResponse(false, aidlResponseError)
    }

    /**
     * Create a success AIDLResponse instance.
     * @return the success AIDLResponse instance.
     */
    fun createSuccessResponse(): AIDLResponse {
        // create and return aidlResponse
        return AIDLResponse(true, null)
    }
}
