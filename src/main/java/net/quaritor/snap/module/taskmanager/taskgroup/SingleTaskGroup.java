/*
 * Batched group of size one that runs workflow push requests one at a time. When a request fails,
 * every queued request with the same device id, app id and environment id is discarded before the
 * next one is started.
 */
package net.quaritor.snap.module.taskmanager.taskgroup;

import java.util.Iterator;

import app.workflow.model.WorkflowRequestParams;
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask;
import net.quaritor.snap.module.taskmanager.tasks.WorkFlowPushRequestTask;

public class SingleTaskGroup extends BatchedTaskGroup {

	private static final int SINGLE_BATCH_SIZE = 1;

	public SingleTaskGroup() {
		super(SINGLE_BATCH_SIZE);
	}

	@Override
	public void onTaskCompleted(final BackgroundTask myTask) {
		// Every task in this group must be a WorkFlowPushRequestTask, and queued ones need
		// non-null device and environment ids, or these casts and equals calls throw.
		final WorkFlowPushRequestTask task1 = (WorkFlowPushRequestTask) myTask;
		final WorkflowRequestParams wfparams = task1.getWorkFlowRequestsParams();
		final String deviceId = wfparams.getDeviceId();
		final int appId = wfparams.getAppId();
		final String environmentId = wfparams.getEnvironmentId();
		if (task1.isFailed()) {
			// drop queued requests for the same device, app and environment
			synchronized (tasks) {
				final Iterator<BackgroundTask> iterator = tasks.iterator();
				while (iterator.hasNext()) {
					final WorkFlowPushRequestTask task = (WorkFlowPushRequestTask) iterator.next();
					final WorkflowRequestParams params = task.getWorkFlowRequestsParams();
					if (params.getDeviceId().equals(deviceId) && params.getAppId() == appId
							&& params.getEnvironmentId().equals(environmentId)) {
						iterator.remove();
					}
				}
			}
		}
		super.onTaskCompleted(myTask);
	}
}
