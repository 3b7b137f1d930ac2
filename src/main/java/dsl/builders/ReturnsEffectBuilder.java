/*
 * Declares the builder type returned by returnsEffect, which inherits implies.
 */
package dsl.builders;

import kotlin.SinceKotlin;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ReturnsEffectBuilder extends ContractBuilder {
}
