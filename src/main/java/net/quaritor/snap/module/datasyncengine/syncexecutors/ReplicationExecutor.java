/*
 * Common contract of the sync executors: execute starts the request, and cancel or onError ends
 * it.
 */
package net.quaritor.snap.module.datasyncengine.syncexecutors;

public interface ReplicationExecutor {

	void onError(Exception e);
	void execute();
	void cancel();

}
