/*
 * Runs a BackgroundTask on the calling worker thread and posts its lifecycle callbacks to the main
 * thread. run checks for cancellation, records the thread and posts status 1 so that onPreExecute
 * runs on the main looper. It then executes doInBackground in place and stores its result. Unless
 * the task was cancelled in the meantime, it posts status 2 so that onPostExecute receives that
 * result.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.quaritor.snap.module.taskmanager.TaskState;
import net.quaritor.snap.utils.CrashHandler;
import net.quaritor.snap.utils.Logger;

public class WorkerRunnable implements Runnable, Handler.Callback {

    private final BackgroundTask task;
    /**
     * Written on the worker thread before status 2 is posted, and read by handleMessage on the
     * main thread afterwards.
     */
    private Object result;
    private final Handler handler;

    public WorkerRunnable(BackgroundTask task) {
        this.task = task;
        task.setTaskStatus(TaskState.NEW);
        // Bound to the main looper, so handleMessage and the task's pre- and post-execute
        // callbacks always run on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    private void sendStatusMessage(final int status) {

        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("status", status);
        message.setData(data);
        handler.sendMessage(message);
    }

    public BackgroundTask getTask() {
        return task;
    }

    @Override
    public boolean handleMessage(Message message) {
        int status = message.getData().getInt("status");
        switch (status) {
            case 1:
                Logger.logDebug("[WorkerRunnable][handleMessage] ON_PRE_EXECUTE received");
                task.onPreExecute();
                break;
            case 2:
                Logger.logDebug("[WorkerRunnable][handleMessage] ON_POST_EXECUTE received");
                task.onPostExecute(result);
                break;
            case 3:
                Logger.logDebug("[WorkerRunnable][handleMessage] ON_UPDATE received");
                // Status 3 is only logged, and no task method is called.
                break;
            default:
                Logger.logError("[WorkerRunnable][handleMessage] unknown message received :" + status);
                break;
        }

        return true;
    }

    @Override
    public void run() {

        if (!task.isCancelled()) {
            task.setThread(Thread.currentThread());
            // This replaces the process-wide default handler, not just the one for this thread.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            // onPreExecute is only queued here, so it can run after doInBackground has already
            // started on this thread.
            sendStatusMessage(1);
            task.setTaskStatus(TaskState.RUNNING);
            result = task.doInBackground();
            if (!task.isCancelled()) {
                sendStatusMessage(2);
            }
        } else {
            Logger.logDebug("[WorkerRunnable][run] task skipped as it is cancelled");
        }


    }
}
