/*
 * Builds hierarchical status codes: each child is its parent's code shifted left one byte, with
 * its own sub-code in the low byte. getStatusCode resolves any integer to the most specific listed
 * status by stripping bytes. isOf tests whether a code lies anywhere inside a branch.
 */
package net.quaritor.ixlavex.error

@Suppress("MagicNumber")
enum class XTSStatus(val code: Int) {
    UNKNOWN     (0x00),
    SUCCESS     (0x01),

    FAILURE     (0x02),

    /**
     * 0x02 shl 8 or 0x02 gives 0x0202; REQUEST then becomes 0x020201 and INVALID_ARGUMENT
     * 0x02020101, so four levels fill all 32 bits.
     */
    VALIDATION  (FAILURE append 0x02),

    REQUEST     (VALIDATION append 0x01),
    INVALID_ARGUMENT        (REQUEST append 0x01),
    INVALID_CONSUMER        (REQUEST append 0x02),
    INVALID_FEATURE         (REQUEST append 0x03),
    NOT_POLLING             (REQUEST append 0x04),
    NOT_SUBSCRIBED          (REQUEST append 0x05),
    INVALID_JSONPATH        (REQUEST append 0x06),
    EMPTY_SUBSCRIPTION_LIST (REQUEST append 0x07),
    INVALID_SUBSCRIPTION_LIST (REQUEST append 0x08),

    RESPONSE    (VALIDATION append 0x02),
    KEY_NOT_FOUND   (RESPONSE append 0x01),
    NULL_RESPONSE   (RESPONSE append 0x02),
    TYPE_MISMATCH   (RESPONSE append 0x03),

    SCHEMA      (FAILURE append 0x03),
    SCHEMA_READ (SCHEMA append 0x01),
    MISSING_SCHEMA              (SCHEMA append 0x02),
    INVALID_RETURN_TYPE         (SCHEMA append 0x03),

    SCHEMA_BUILD (SCHEMA append 0x04),
    DUPLICATE_ELEMENT           (SCHEMA_BUILD append 0x01),
    SCHEMA_ARGS                 (SCHEMA_BUILD append 0x02),

    BUILD       (FAILURE append 0x04),
    METADATA_NOT_FOUND          (BUILD append 0x01),

    INVALID_PACKAGE (FAILURE append 0x05),

    AUTHENTICATION  (FAILURE append 0x06),
    SIGNATURE_MISMATCH          (AUTHENTICATION append 0x01);

    // Nests a sub-code below this status's code
    private infix fun append(other: Int): Int = other or (code shl BIT_SIZE)

    companion object {
        const val BIT_SIZE = 8

        // Keys are the codes of all entries, which the append scheme keeps distinct because
        // siblings use different sub-codes.
        private val errorMap: Map<Int, XTSStatus> = values().associateBy { it.code }

        // Falls back to the parent status by dropping the lowest sub-code
        tailrec fun getStatusCode(status: Int): XTSStatus {
            // Example: 0x02020199 is not listed, so 0x020201 is tried next and REQUEST is
            // returned; zero or negative input yields UNKNOWN.
            if (status > 0) {
                errorMap[status]?.also {  return it }
                return getStatusCode(status shr BIT_SIZE)
            }
            return UNKNOWN
        }
    }
}

// True if this code equals the given status or is nested below it
tailrec fun Int.isOf(error: XTSStatus): Boolean =
    if (this == error.code) true
    else if ((this shr XTSStatus.BIT_SIZE) > 0) (this shr XTSStatus.BIT_SIZE).isOf(error) else false
