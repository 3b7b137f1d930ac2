/*
 * Receives getDataSource results: a JSON payload on success, or an error message.
 */
package net.quaritor.snap.module.cordova.datasource;

import org.json.JSONObject;

public interface DataSourceHandlerCallback {

    public void onDataSearchSuccess(JSONObject data);

    public void onDataSearchError(String errorMessage);
}
