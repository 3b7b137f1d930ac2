/*
 * Declares an empty marker type for conditional effects in the contract builder DSL.
 */
package dsl.builders;

import kotlin.SinceKotlin;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ConditionalEffectBuilder extends ContractBuilder {
}
