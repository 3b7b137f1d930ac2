package net.quaritor.snap.module.appupgrade.agentupgrade;

/**
 * Callbacks from startAppUpgrade. onComplete runs once, after the last step.
 */
public interface UpgradeEventHandler {
    void onUpgradeStart();
    void onUpgradeNotRequired();
    void onComplete();
    void onError(int errorId);
}
