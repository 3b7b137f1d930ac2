/*
 * Deletes a single record: it fetches the record contract for the given appStoreId from
 * SqLiteContractManager and calls deleteOnlyAppRecord with the app, environment and record ids.
 * The contract must be a RecordDeleteHelper, or the cast throws ClassCastException.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import app.records.RecordContract;
import app.records.RecordDeleteHelper;
import sqlite.SqLiteContractManager;

public class DeleteAppDataHandlerImpl implements DeleteAppDataHandler {
    private final SqLiteContractManager sqLiteContractManager;

    @Inject
    DeleteAppDataHandlerImpl(SqLiteContractManager sqlite) {
        this.sqLiteContractManager = sqlite;
    }

    private RecordContract getRecordContract(String appStoreId) {
        return sqLiteContractManager.getRecordContract(appStoreId);
    }

    @Override
    public void deleteRecord(String appId, String environmentId, String recordId, String appStoreId) {
        ((RecordDeleteHelper) getRecordContract(appStoreId)).deleteOnlyAppRecord(appId, environmentId, recordId, appStoreId);
    }
}
