/*
 * Entry point for form record operations: inserts, updates, deletes and list extraction each go to
 * a dedicated handler, and submitStatus keeps the outcome of the latest insert or update for
 * getErrorCode to report. Update and extraction handlers are chosen per store, app and
 * environment, so getRecordCount reads the list size left by the last extraction for the same
 * combination.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import records.AppRecordData;
import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;
import listview.ListViewMetadata;
import net.quaritor.snap.utils.Logger;
import app.widget.WidgetListRequest;

public class FormDataManager implements FormDataService {
    /**
     * Integer codes reported by getErrorCode: -1 for no error, 0 for any other database error, 1
     * for a record id that was not found, 2 for a corrupt record.
     */
    public enum SubmitStatus {
        SUBMIT_NO_ERROR(-1), SUBMIT_DEFAULT_ERROR(0), SUBMIT_RECORD_NOT_EXIST_ERROR(1), SUBMIT_RECORD_CORRUPT_ERROR(2);

        private final int id;

        SubmitStatus(int id) {
            this.id = id;
        }

        public int toInt() {
            return id;
        }
    }

    private final InsertAppDataHandler insertionHandler;
    private final ExtractAppDataHandlerCollection extractAppDataHandlerCollection;
    private final UpdateAppDataHandlerProvider updateAppDataHandlerCollection;
    private final DeleteAppDataHandler deleteHandler;
    /**
     * Shared by insertData and updateData and reset at the start of each, so it reflects only the
     * most recent of them; deleteRecord and extractData do not touch it.
     */
    private SubmitStatus submitStatus = SubmitStatus.SUBMIT_NO_ERROR;

    @Inject
    public FormDataManager(InsertAppDataHandler insertionHandler,
                           ExtractAppDataHandlerCollection extractAppDataHandlerCollection,
                           UpdateAppDataHandlerProvider updateAppDataHandlerCollection,
                           DeleteAppDataHandler deleteHandler) {
        this.extractAppDataHandlerCollection = extractAppDataHandlerCollection;
        this.updateAppDataHandlerCollection = updateAppDataHandlerCollection;
        this.insertionHandler = insertionHandler;
        this.deleteHandler = deleteHandler;
    }

    @Override
    public String insertData(final AppRecordData appRecordData, final String appStoreId) {
        submitStatus = SubmitStatus.SUBMIT_NO_ERROR;
        try {
            insertionHandler.insertData(appRecordData, appStoreId);
        } catch (DatabaseException exception) {
            // Set to the default error first and then narrowed when the error code says the record
            // id was not found; on insert, a corrupt record still reports 0.
            submitStatus = SubmitStatus.SUBMIT_DEFAULT_ERROR;
            Logger.logException("[FormDataManager][insertData] exception in insert data", exception);
            if (AppDataErrorCode.RECORD_ID_NOT_FOUND_EXCEPTION == exception.getErrorCode()) {
                submitStatus = SubmitStatus.SUBMIT_RECORD_NOT_EXIST_ERROR;
            }
        }
        // Returned whether or not the insert threw, so callers must check getErrorCode to detect a
        // failure.
        return insertionHandler.getInsertResult();
    }

    @Override
    public void updateData(final AppRecordData appRecordData, final String appStoreId) {
        submitStatus = SubmitStatus.SUBMIT_NO_ERROR;
        try {
            // Update the AppRecord
            UpdateAppDataHandler appDataHandler = updateAppDataHandlerCollection.getSuitableObject(appStoreId, appRecordData.getMetaData().getAppId(), appRecordData.getMetaData().getEnvironmentId());
            // Only DatabaseException is caught; any other exception from the provider or the
            // handler propagates with submitStatus still set to no error.
            appDataHandler.updateData(appRecordData, appStoreId);
        } catch (DatabaseException exception) {
            submitStatus = SubmitStatus.SUBMIT_DEFAULT_ERROR;
            Logger.logException("[FormDataManager][insertData] exception in insert data", exception);
            if (AppDataErrorCode.RECORD_ID_NOT_FOUND_EXCEPTION == exception.getErrorCode()) {
                submitStatus = SubmitStatus.SUBMIT_RECORD_NOT_EXIST_ERROR;
            } else if (AppDataErrorCode.RECORD_CORRUPT == exception.getErrorCode()) {
                submitStatus = SubmitStatus.SUBMIT_RECORD_CORRUPT_ERROR;
            }
        }
    }

    @Override
    public int getErrorCode() {
        return submitStatus.toInt();
    }

    @Override
    public void deleteRecord(String appId, String environmentId, String recordId, final String appStoreId) {
        deleteHandler.deleteRecord(appId, environmentId, recordId, appStoreId);
    }


    /**
     * Interface method implementation for extracting data from DB based on list
     * view request and convert it into JSON.
     */
    @Override
    public String extractData(ListViewMetadata listViewMetadata, WidgetListRequest widgetListRequest, String appStoreId) {
        // Any exception, including one thrown while getting the handler, is logged and turned into
        // an empty string instead of JSON.
        try {
            ListDataHandler listView = extractAppDataHandlerCollection.getSuitableObject(appStoreId, widgetListRequest.getAppId(), widgetListRequest.getEnvironmentId());
            return listView.getListViewJson(listViewMetadata, widgetListRequest, appStoreId);

        } catch (Exception exception) {
            Logger.logException("[FormDataManager][extractData] exception occurred" + exception, exception);
            return "";
        }
    }

    /**
     * Interface method implementation for counting the number of records in a
     * list view based on the list view request.
     */
    @Override
    public int getRecordCount(final String appStoreId, int appId, String environmentId) {
        // Returns 0 if no extraction has run for this combination, because getSuitableObject then
        // creates a fresh handler.
        return extractAppDataHandlerCollection.getSuitableObject(appStoreId, appId, environmentId).getListSize();
    }
}
