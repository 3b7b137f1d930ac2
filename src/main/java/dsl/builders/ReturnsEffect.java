/*
 * Declares the empty effect type returned by callsInPlace.
 */
package dsl.builders;

import kotlin.SinceKotlin;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ReturnsEffect extends ContractEffect {
}
