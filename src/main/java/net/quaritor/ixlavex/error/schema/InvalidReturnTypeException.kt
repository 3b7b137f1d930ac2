package net.quaritor.ixlavex.error.schema

import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.exceptions.SchemaException

/**
 * Code 0x020303: a feature declared with the UNDEFINED return type.
 */
class InvalidReturnTypeException : SchemaException(
    "ReturnType.UNDEFINED is not a valid return type.",
    XTSStatus.INVALID_RETURN_TYPE
)
