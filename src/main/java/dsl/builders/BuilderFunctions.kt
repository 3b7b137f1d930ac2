package dsl.builders

import kotlin.contracts.ExperimentalContracts

/**
 * Callers must opt in to experimental contracts. Being private, it is reachable only from this
 * file.
 */
@ExperimentalContracts
@SinceKotlin("1.3")
private inline fun someTypicalBuilder(builder: ContractScope.() -> Unit) {
    // The builder is only declared here and never invoked.
}
