/*
 * Declares the empty root type that every effect and builder type extends.
 */
package dsl.builders;

import kotlin.SinceKotlin;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ContractEffect {
}
