/*
 * Callbacks ApplicationUpgradeManager uses to report upgrade progress and completion.
 */
package net.quaritor.snap.module.appupgrade.agentupgrade;

public interface UpgradeEventHandler {
    void onUpgradeStart();
    void onUpgradeNotRequired();
    void onComplete();
    void onError(int errorId);
}
