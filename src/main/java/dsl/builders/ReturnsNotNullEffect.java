/*
 * Declares the effect type that implies returns.
 */
package dsl.builders;

import kotlin.SinceKotlin;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ReturnsNotNullEffect extends ContractEffect {
}
