/*
 * Base for authentication errors; the status defaults to AUTHENTICATION, and subclasses pass a
 * more specific child.
 */
package net.quaritor.ixlavex.error.exceptions

import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus

open class AuthenticationException(
    message: String?,
    errorCode: XTSStatus = XTSStatus.AUTHENTICATION
) : XTSException(message, errorCode)
