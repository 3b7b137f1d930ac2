/*
 * An empty final class that declares no constants, fields or methods.
 */
package net.quaritor.snap.module.logging;

public final class LoggingConstants {
}
