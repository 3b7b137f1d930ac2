/*
 * Declares a final class with no members, which nothing can extend.
 */
package net.quaritor.snap.utils;

public final class EmptyUtils {
}
