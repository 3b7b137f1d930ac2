package net.quaritor.snap.database.room.dao.workflowapps;

/**
 * Empty base interface extended by {@link WorkflowViewsDao}.
 */
public interface WorkflowViewsDaoBase {
}
