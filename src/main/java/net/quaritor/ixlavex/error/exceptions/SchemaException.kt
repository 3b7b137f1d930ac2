/*
 * Base for schema errors, with status SCHEMA unless a caller passes another.
 */
package net.quaritor.ixlavex.error.exceptions

import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus

open class SchemaException(
    message: String?,
    errorCode: XTSStatus = XTSStatus.SCHEMA
) : XTSException(message, errorCode)
