package net.quaritor.ixlavex.error.validation.request

import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.exceptions.ValidationException

/**
 * Code 0x02020106: the JSON path of a request cannot be read.
 */
class InvalidJsonPathException(path: String) : ValidationException(
    "Invalid JSON path \"$path\".",
    XTSStatus.INVALID_JSONPATH
)
