package net.quaritor.mobicontrol.sharedservice.policy.macro

/**
 * Resolves an MC macro (for example "%MCDEVICENAME%") to its value on the device through the
 * agent's shared service.
 */
interface MacroResolverPolicy {
    suspend fun resolveMacro(macro: String): String
}
