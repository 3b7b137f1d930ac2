/*
 * Base for work that produces a result of type T: a subclass computes it in doInBackground and
 * receives it in onPostExecute, which by default marks the task COMPLETED. cancel sets a flag,
 * interrupts the thread stored by setThread, sets the state to CANCELLED and then runs the
 * onCancelled hook.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import net.quaritor.snap.module.taskmanager.TaskState;

public abstract class BackgroundTask<T> {

    private String taskGroupId;
    private TaskState taskStatus;
    private boolean isCancelled;
    private Thread thread;


    protected abstract T doInBackground();

    public void onPreExecute() {

    }

    public String getTaskGroupId() {
        return taskGroupId;
    }

    public void setTaskGroupId(String taskGroupId) {
        this.taskGroupId = taskGroupId;
    }

    public TaskState getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskState taskStatus) {
        this.taskStatus = taskStatus;
    }

    protected void onPostExecute(T result) {
        setTaskStatus(TaskState.COMPLETED);
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public synchronized void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * Shares the lock with setThread so the thread reference is not replaced while cancelling.
     * Interruption is skipped when no thread has been set yet.
     */
    public synchronized void cancel() {
        isCancelled = true;
        if (thread != null) {
            thread.interrupt();
        }
        setTaskStatus(TaskState.CANCELLED);
        onCancelled();
    }

    protected void onCancelled() {

    }
}
