/*
 * Declares a final class with no members, so it holds no state or behaviour.
 */
package net.quaritor.snap.ui.adapters;

public final class AdapterUtils {
}
