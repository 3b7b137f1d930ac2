package net.quaritor.snap.module.appdatamanager;

import exceptions.DatabaseException;
import records.AppRecordData;

/** Writes the changed values (and assets) of a stored form record back to the app store. */
public interface AppDataUpdater {
    boolean updateAppData(AppRecordData appRecordData, String deviceId) throws DatabaseException;

    boolean updateData(AppRecordData appRecordData, String deviceId) throws DatabaseException;
}
