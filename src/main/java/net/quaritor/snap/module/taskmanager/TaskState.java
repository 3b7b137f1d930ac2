/*
 * Lifecycle states of a task: new, running, completed or cancelled.
 */
package net.quaritor.snap.module.taskmanager;

public enum TaskState
{
	NEW, RUNNING, COMPLETED, CANCELLED
}
