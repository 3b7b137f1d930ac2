package dsl.builders;

import kotlin.m1_2;

/**
 * Returned by returnsEffect; inherits implies from ContractBuilder without adding members.
 */
@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public interface ReturnsEffectBuilder extends ContractBuilder {
}
