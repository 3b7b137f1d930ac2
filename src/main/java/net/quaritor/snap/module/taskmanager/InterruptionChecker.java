/*
 * Throws InterruptedException if the current thread's interrupt flag is set, leaving the flag set.
 */
package net.quaritor.snap.module.taskmanager;

public class InterruptionChecker
{
	public void checkNotInterrupted() throws InterruptedException
	{
		if (Thread.currentThread().isInterrupted())
		{
			throw new InterruptedException();
		}
	}
}
