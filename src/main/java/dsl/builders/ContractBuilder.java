package dsl.builders;

import kotlin.m1_2;

import org.jetbrains.annotations.NotNull;

@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public interface ContractBuilder extends ContractEffect {
    /**
     * Turns a boolean condition into an effect typed as ReturnsNotNullEffect.
     */
    @ContractMarker
    @kotlin.internal.b_2
    @NotNull
    ReturnsNotNullEffect implies(boolean condition);
}
