package dsl.builders;

import kotlin.m1_2;

/**
 * Returned by ContractBuilder.implies; it declares no members of its own.
 */
@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public interface ReturnsNotNullEffect extends ContractEffect {
}
