package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Base interface for the app and environment specific DAOs.
 */
public interface AppSpecificDao {
}
