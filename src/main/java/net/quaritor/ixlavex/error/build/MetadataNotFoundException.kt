/*
 * Build failure with status METADATA_NOT_FOUND, naming the manifest meta-data key that was
 * missing.
 */
package net.quaritor.ixlavex.error.build

import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.exceptions.BuildException

open class MetadataNotFoundException(key: String) : BuildException(
    "Key \"$key\" not found in manifest meta-data",
    XTSStatus.METADATA_NOT_FOUND
)
