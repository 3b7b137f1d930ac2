package net.quaritor.snap.module.appmanager.madpcommandhandlers.workflow;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import exceptions.DatabaseException;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.AppZipHandler;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.InstallationStep;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SplashProcessor;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SystemDbHandler;
import net.quaritor.snap.utils.Logger;

/**
 * Undoes a failed or interrupted install (InstallationManager): the installation steps are rolled
 * back in the reverse of the order they run (package extraction, splash, database update). A step
 * whose rollback fails is logged and the others still run.
 */
public class WorkflowRollbackManager {

    private final List<InstallationStep> stepsInReverse;

    @Inject
    public WorkflowRollbackManager(SystemDbHandler systemDbHandler, SplashProcessor splashProcessor,
                                   AppZipHandler appZipHandler) {
        this.stepsInReverse = Arrays.asList(systemDbHandler, splashProcessor, appZipHandler);
    }

    public void rollback(AppCommand appCommand) {
        for (InstallationStep step : stepsInReverse) {
            try {
                step.rollback(appCommand);
            } catch (DatabaseException | RuntimeException e) {
                Logger.logException("[WorkflowRollbackManager][rollback] " + step.getName(), e);
            }
        }
    }
}
