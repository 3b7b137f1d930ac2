package dsl.builders;

import kotlin.m1_2;

/**
 * Returned by ifEquals and ifTrue; adds nothing beyond ContractBuilder.
 */
@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public interface ConditionalEffectBuilder extends ContractBuilder {
}
