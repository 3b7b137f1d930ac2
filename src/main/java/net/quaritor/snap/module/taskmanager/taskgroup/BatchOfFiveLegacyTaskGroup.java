/*
 * Batched task group that runs at most five tasks at a time.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

public class BatchOfFiveLegacyTaskGroup extends BatchedTaskGroup {
	
	private static final int BATCH_SIZE = 5;
	
	public BatchOfFiveLegacyTaskGroup() {
		super(BATCH_SIZE);
	}
	
}
