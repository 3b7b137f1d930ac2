package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps;

import net.quaritor.snap.model.AppCommand;
import exceptions.DatabaseException;

/**
 * A step of an app installation which can be executed and rolled back.
 */
public interface InstallationStep {

    void execute(AppCommand appCommand) throws DatabaseException;

    String getName();

    /**
     * Reverses execute for the same command; SystemDbHandler relies on state kept from its
     * execute.
     */
    void rollback(AppCommand appCommand) throws DatabaseException;
}
