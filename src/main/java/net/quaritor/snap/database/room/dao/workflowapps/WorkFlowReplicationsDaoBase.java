/*
 * Empty marker interface that WorkFlowReplicationsDao extends; it declares no members.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

public interface WorkFlowReplicationsDaoBase {}
