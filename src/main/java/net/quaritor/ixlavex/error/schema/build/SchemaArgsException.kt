package net.quaritor.ixlavex.error.schema.build

import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.exceptions.SchemaException

/**
 * Code 0x020402: a feature argument has a type that needs a nested schema.
 */
class SchemaArgsException(returnType: String) : SchemaException(
    "Arguments cannot be of type $returnType.",
    XTSStatus.SCHEMA_ARGS
)
