/*
 * Lists the four call-count kinds a contract can state for a lambda, and exposes them as an
 * entries list built once.
 */
package dsl.builders;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public enum InvocationKind {
    @kotlin.internal.ContractsDsl
    AT_MOST_ONCE,
    @kotlin.internal.ContractsDsl
    AT_LEAST_ONCE,
    @kotlin.internal.ContractsDsl
    EXACTLY_ONCE,
    @kotlin.internal.ContractsDsl
    UNKNOWN;

    /**
     * Filled once at class load from values(), so it keeps declaration order.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    @NotNull
    public static kotlin.enums.EnumEntries<InvocationKind> getEntries() {
        // Returns the same cached list on every call rather than a new array.
        return $ENTRIES;
    }
}
