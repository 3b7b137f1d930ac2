package dsl.builders;

import kotlin.m1_2;

/**
 * Marker type with no members; it only tags a contract effect.
 */
@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public interface ReturnsEffect extends ContractEffect {
}
