package net.quaritor.snap.ui.activities.oscompatibleversions;

import net.quaritor.snap.ui.activities.AppActivity;

/**
 * The app screen that NFC intents are re-routed to on Android 11 and 13 (CordovaBaseActivity
 * redirectOldNFCIntents); a manifest entry of its own, with AppActivity's behaviour.
 */
public class App11_13Activity extends AppActivity {
}
