/*
 * Names three modes for running tasks: parallel, sequential and batched.
 */
package net.quaritor.snap.module.taskmanager;

public enum ExecutionMode
{
	PARALLEL, SEQUENTIAL, BATCHED
}
