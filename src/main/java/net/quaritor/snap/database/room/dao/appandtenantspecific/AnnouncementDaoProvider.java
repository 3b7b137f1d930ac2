package net.quaritor.snap.database.room.dao.appandtenantspecific;

/**
 * Type under which TenantDaoProvider hands out the announcements DAO.
 */
public interface AnnouncementDaoProvider {
}
