package net.quaritor.snap.module.appdatamanager;

/** Deletes one stored form record of an app. */
public interface DeleteAppDataHandler {
    void deleteRecord(String appId, String environmentId, String recordId, String appStoreId);
}
