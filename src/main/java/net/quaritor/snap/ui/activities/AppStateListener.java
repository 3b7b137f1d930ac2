package net.quaritor.snap.ui.activities;

import net.quaritor.snap.model.db.AppConfigInfo;

/** Gets the server's state of an installed app (AppStateSyncTask), or that it could not be had. */
public interface AppStateListener {

    /** @param appState the AppStateResponse JSON. */
    void handleAppState(String appState, AppConfigInfo appConfigInfo);

    void handleAppStateFailure(AppConfigInfo appConfigInfo);
}
