/*
 * Empty marker interface that WorkflowPermissionsDao extends; it declares no members.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

public interface WorkflowPermissionsDaoBase {}
