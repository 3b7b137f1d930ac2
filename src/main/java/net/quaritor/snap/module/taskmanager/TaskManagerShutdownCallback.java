/*
 * Notified when task manager shutdown finds no tasks still running.
 */
package net.quaritor.snap.module.taskmanager;

public interface TaskManagerShutdownCallback
{
	void onShutdown() ;
}
