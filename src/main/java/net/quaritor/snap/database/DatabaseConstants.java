/*
 * Final holder class for a single private retry-limit constant of three.
 */
package net.quaritor.snap.database;

public final class DatabaseConstants {
    private static final int MAX_RETRIES = 3;
}
