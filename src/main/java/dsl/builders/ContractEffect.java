package dsl.builders;

import kotlin.m1_2;

/**
 * Root of the effect hierarchy; ContractBuilder and both returns effects extend it.
 */
@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public interface ContractEffect {
}
