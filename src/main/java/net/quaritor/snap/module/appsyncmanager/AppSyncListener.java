package net.quaritor.snap.module.appsyncmanager;

/** Told when a tenant's catalogue sync ends: completed, or cancelled by the caller. */
public interface AppSyncListener {

    default void onSyncCompleted() {
    }

    default void onCancelled() {
    }
}
