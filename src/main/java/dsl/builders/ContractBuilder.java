/*
 * Declares the builder base, whose one method implies attaches a boolean condition and yields a
 * ReturnsNotNullEffect.
 */
package dsl.builders;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ContractBuilder extends ContractEffect {
    @ContractMarker
    @kotlin.internal.ContractsDsl
    @NotNull
    ReturnsNotNullEffect implies(boolean condition);
}
