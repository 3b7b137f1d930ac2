/*
 * Base for validation errors; the status defaults to VALIDATION, the parent of the request and
 * response codes.
 */
package net.quaritor.ixlavex.error.exceptions

import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus

open class ValidationException(
    message: String?,
    errorCode: XTSStatus = XTSStatus.VALIDATION
) : XTSException(message, errorCode)
