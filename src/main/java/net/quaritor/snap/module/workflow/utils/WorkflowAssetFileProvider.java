/*
 * Looks up an asset's stored record through the asset store of the request's device and turns the
 * record's local path into a File; nothing here checks that the file is present on disk.
 */
package net.quaritor.snap.module.workflow.utils;

import com.google.inject.Inject;

import java.io.File;

import app.records.AppAssetStore;
import app.workflow.model.WorkflowRequestParams;
import net.quaritor.snap.utils.GsonHelper;
import records.AppAssetRecord;
import sqlite.SqLiteContractManager;

/** Finds the local file of an asset of a workflow request. */
public class WorkflowAssetFileProvider {
    private final SqLiteContractManager sqLiteContractManager;
    private final GsonHelper gsonHelper;

    @Inject
    public WorkflowAssetFileProvider(SqLiteContractManager sqLiteContractManager, GsonHelper gsonHelper) {
        this.sqLiteContractManager = sqLiteContractManager;
        this.gsonHelper = gsonHelper;
    }

    /** Null when the asset or its file path is not known. */
    public File getAssetFile(WorkflowRequestParams requestParams, String assetId) {
        // The store is cast to AppAssetStore, so a store of any other type fails here with a
        // ClassCastException.
        AppAssetStore store = (AppAssetStore) sqLiteContractManager.getAssetStore(requestParams.getDeviceId());
        AppAssetRecord record = store.getAssetRecord(String.valueOf(requestParams.getAppId()), requestParams.getEnvironmentId(),
                requestParams.getDeviceId(), assetId, gsonHelper);
        // The record, its asset data or its local path may each be missing, and any gap gives null
        // instead of a File.
        if (record == null || record.getAssetData() == null || record.getAssetData().getLocalPath() == null) {
            return null;
        }
        return new File(record.getAssetData().getLocalPath());
    }
}
