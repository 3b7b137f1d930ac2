/*
 * Base for build errors, with status BUILD unless a caller passes another.
 */
package net.quaritor.ixlavex.error.exceptions

import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus

open class BuildException(
    message: String?,
    errorCode: XTSStatus = XTSStatus.BUILD
) : XTSException(message, errorCode)
