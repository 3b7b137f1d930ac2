package dsl.builders;

import kotlin.m1_2;

import org.jetbrains.annotations.NotNull;

@ContractMarker
@kotlin.internal.b_2
@m1_2(version = "1.3")
public enum InvocationKind {
    @kotlin.internal.b_2
    AT_MOST_ONCE,
    @kotlin.internal.b_2
    AT_LEAST_ONCE,
    @kotlin.internal.b_2
    EXACTLY_ONCE,
    @kotlin.internal.b_2
    UNKNOWN;

    /**
     * Built once from values(), so getEntries returns the same object on every call, in
     * declaration order.
     */
    private static final kotlin.enums.a_2 $ENTRIES = kotlin.enums.c_2.c(values());

    @NotNull
    public static kotlin.enums.a_2<InvocationKind> getEntries() {
        return $ENTRIES;
    }
}
