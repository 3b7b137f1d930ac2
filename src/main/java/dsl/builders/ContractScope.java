/*
 * Declares the contract DSL entry points: callsInPlace records how often a lambda runs, and the
 * ifEquals, ifTrue and returnsEffect builders lead into implies on ContractBuilder. The nested
 * defaults class lets callers omit the invocation kind.
 */
package dsl.builders;

import kotlin.Function;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ContractMarker
@kotlin.internal.ContractsDsl
@SinceKotlin(version = "1.3")
public interface ContractScope {
    @kotlin.internal.ContractsDsl
    @NotNull
    <R> ReturnsEffect callsInPlace(@NotNull Function<? extends R> function, @NotNull InvocationKind invocationKind);

    @kotlin.internal.ContractsDsl
    @NotNull
    ConditionalEffectBuilder ifEquals(@Nullable Object obj);

    @kotlin.internal.ContractsDsl
    @NotNull
    ConditionalEffectBuilder ifTrue();

    @kotlin.internal.ContractsDsl
    @NotNull
    ReturnsEffectBuilder returnsEffect();

    public static final class ContractScopeDefaults {
        // Bit 2 of the mask selects the default invocation kind
        public static ReturnsEffect callsInPlace$default(ContractScope scope, Function function, InvocationKind invocationKind, int mask, Object handler) {
            // A non-null handler marks a super call, which this default path rejects.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: callsInPlace");
            }
            // With mask 2 the supplied kind is ignored and UNKNOWN is used; with mask 0 the
            // supplied kind passes through unchanged.
            return scope.callsInPlace(function, (mask & 2) != 0 ? InvocationKind.UNKNOWN : invocationKind);
        }
    }
}
