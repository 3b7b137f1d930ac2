/*
 * Declares an empty marker interface with no methods.
 */
package net.quaritor.snap.database.room.dao.lockdown;

public interface LockdownMarker {
}
