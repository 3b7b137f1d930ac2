/*
 * Delegates install commands unchanged to InstallationManager.executeInstallationWorkFlow and
 * passes the isAppOnlySync flag through; any interruption comes from that call.
 */
package app.handlers;

import com.google.inject.Inject;

import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.workflow.InstallationManager;

public class InstallAppHandler implements CommandHandler {
    private final InstallationManager installationManager;

    @Inject
    public InstallAppHandler(InstallationManager installationManager) {
        this.installationManager = installationManager;
    }

    @Override
    public void execute(AppCommand appCommand, boolean isAppOnlySync) throws InterruptedException {
        installationManager.executeInstallationWorkFlow(appCommand, isAppOnlySync);
    }
}
