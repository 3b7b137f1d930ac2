package net.quaritor.snap.ui.adapters;

import app.session.SessionState;

/** Told when a card of the recent apps is tapped (relaunch) or swiped or closed (kill). */
public interface RecentAppListener {

    void onAppClicked(SessionState appSession);

    void onAppKilled(SessionState appSession, int indexOfKilledApp);
}
