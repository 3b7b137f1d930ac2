/*
 * Empty marker interface that UserInfoDao extends; it declares no members.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

public interface UserInfoDaoBase {}
