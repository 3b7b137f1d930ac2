package net.quaritor.ixlavex.error.validation.request

import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.exceptions.ValidationException

/**
 * Code 0x02020102: the caller named a consumer id that is not connected.
 */
class InvalidConsumerException(packageName: String) : ValidationException(
    "$packageName is not a connected consumer.",
    XTSStatus.INVALID_CONSUMER
)
