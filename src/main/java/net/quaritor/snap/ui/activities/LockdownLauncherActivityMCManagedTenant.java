/*
 * A final LockdownLauncherActivity subclass that declares no members of its own.
 */
package net.quaritor.snap.ui.activities;

final public class LockdownLauncherActivityMCManagedTenant extends LockdownLauncherActivity {
}
