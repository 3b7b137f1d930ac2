package net.quaritor.snap.module.appsyncmanager.appsinfoupdater;

import org.jetbrains.annotations.NotNull;

/**
 * DebouncedUpdateAction interface used in AppsInfoUpdater
 */

public interface DebouncedUpdateAction {
    /**
     * Stored in the work request data under the apps info updater key.
     */
    void execute(@NotNull String deviceId);
}
