/*
 * Builds the JSON payloads a list widget receives for a WidgetListRequest. Both payload methods
 * resolve the widget's list-view metadata from the contract store's "ListView" app data. They pull
 * rows and the total record count from the FormDataManager chosen for the device, app and
 * environment, and serialize a ListMetadata tagged "update" or "refresh". Missing metadata or a
 * DatabaseException gives an empty string instead of a payload. Record deletion uses the same
 * FormDataManager selection.
 */
package net.quaritor.snap.module.listview;

import appmodel.AppData;
import app.listcontrol.dto.ListMetadata;
import app.widget.WidgetListRequest;
import listview.ListViewMetadata;

import com.google.inject.Inject;

import net.quaritor.snap.module.appdatamanager.FormDataManager;
import net.quaritor.snap.module.appdatamanager.FormDataManagerCollection;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

import contract.ContractManager;
import contract.ContractProvider;

import exceptions.DatabaseException;

public class ListViewHandlerV1 implements ListViewHandler<WidgetListRequest> {
    private final ContractManager contractManager;
    private final FormDataManagerCollection formDataManagerCollection;
    private final GsonHelper gsonHelper;


    @Inject
    public ListViewHandlerV1(ContractManager contractManager, FormDataManagerCollection formDataManagerCollection, GsonHelper gsonHelper) {
        this.contractManager = contractManager;
        this.formDataManagerCollection = formDataManagerCollection;
        this.gsonHelper = gsonHelper;
    }

    @Override
    public void deleteRecord(String recordId, String deviceId, int appId, String environmentId) {
        FormDataManager formDataManager = formDataManagerCollection.getSuitableObject(deviceId, appId, environmentId);
        // Deletes the record whose id is recordId from the form data of this app and environment.
        formDataManager.deleteRecord(String.valueOf(appId), environmentId, recordId, deviceId);
    }

    /**
     * Callers of this handler always receive null and must handle having no settings.
     */
    @Override
    public String getListViewSettings(int appId, String deviceId) throws DatabaseException {
        return null;
    }

    /**
     * Extracts rows using the request exactly as given, including its current paging, and is the
     * only payload that carries the list creation time.
     */
    @Override
    public String getUpdateRequestData(WidgetListRequest widgetListRequest, String deviceId) {
        int appId = widgetListRequest.getAppId();
        String environmentId = widgetListRequest.getEnvironmentId();
        ListMetadata listData = new ListMetadata();

        try {
            ContractProvider listViewProvider = contractManager.getListViewProvider(deviceId, appId, environmentId);
            AppData appData = contractManager.getContractStore(deviceId, appId, environmentId).getAppData("ListView", deviceId, appId, environmentId);
            ListViewMetadata listViewMetadata = (ListViewMetadata) listViewProvider
                    .getControl(deviceId, appId, environmentId, appData, widgetListRequest.getWidgetDataGenyId());

            // An empty string rather than null is returned, the same result as a database failure,
            // so callers cannot tell the two apart.
            if (listViewMetadata == null) {
                Logger.logError("[ListViewHandlerV1][getListViewRequestData] insufficient listview metadata to process");
                return "";
            }

            FormDataManager formDataManager = formDataManagerCollection.getSuitableObject(deviceId, appId, environmentId);
            listData.setValue(formDataManager.extractData(listViewMetadata, widgetListRequest, deviceId));
            listData.setConfig(gsonHelper.toJson(widgetListRequest.getConfiguration()));
            listData.setFormId(widgetListRequest.getConfiguration().getWidgetConfiguration().getFormDataGenyId());
            // The total count is serialized separately from the extracted rows, so it reflects
            // every stored record for the app, not just the current page.
            listData.setTotalRecordCount(gsonHelper.toJson(formDataManager.getRecordCount(deviceId, appId, environmentId)));
            listData.setState("update");
            listData.setListCreatedOn(widgetListRequest.getListCreatedOn());
        } catch (DatabaseException e) {
            Logger.logException("[ListViewController][getListViewRequestData] MADPException while loading listview", e);
            return "";
        }
        return gsonHelper.toJson(listData);
    }

    /**
     * Differs from the update payload in two ways: rows are extracted from a copy of the request
     * reset to page 1, and no list creation time is set.
     */
    @Override
    public String getRefreshRequestData(WidgetListRequest widgetListRequest, String deviceId) {
        int appId = widgetListRequest.getAppId();
        String environmentId = widgetListRequest.getEnvironmentId();
        ListMetadata listData = new ListMetadata();

        try {
            ContractProvider listViewProvider = contractManager.getListViewProvider(deviceId, appId, environmentId);
            AppData appData = contractManager.getContractStore(deviceId, appId, environmentId).getAppData("ListView", deviceId, appId, environmentId);
            ListViewMetadata listViewMetadata = (ListViewMetadata) listViewProvider
                    .getControl(deviceId, appId, environmentId, appData, widgetListRequest.getWidgetDataGenyId());

            if (listViewMetadata == null) {
                Logger.logError("[ListViewHandlerV1][getListViewRequestData] insufficient listview metadata to process");
                return "";
            }
            // A Gson round trip yields a separate copy, so resetting the page leaves the caller's
            // request untouched. Example: a request on page 3 extracts page 1 here, while the
            // caller's object still says 3.
            String rawJson = gsonHelper.toJson(widgetListRequest);
            WidgetListRequest refreshRequest = gsonHelper.fromJson(rawJson, WidgetListRequest.class);
            refreshRequest.getConfiguration().getWidgetConfiguration().setPageNumber(1);


            FormDataManager formDataManager = formDataManagerCollection.getSuitableObject(deviceId, appId, environmentId);
            listData.setValue(formDataManager.extractData(listViewMetadata, refreshRequest, deviceId));
            listData.setConfig(gsonHelper.toJson(refreshRequest.getConfiguration()));
            // The form id is read from the original request; it matches the copy, since only the
            // page number was changed.
            listData.setFormId(widgetListRequest.getConfiguration().getWidgetConfiguration().getFormDataGenyId());
            listData.setTotalRecordCount(gsonHelper.toJson(formDataManager.getRecordCount(deviceId, appId, environmentId)));
            listData.setState("refresh");
        } catch (DatabaseException e) {
            Logger.logException("[ListViewController][getListViewRequestData] MADPException while loading listview", e);
            return "";
        }
        return gsonHelper.toJson(listData);
    }
}
