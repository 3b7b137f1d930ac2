/*
 * Holds a data source's output as org.json values: a JSONArray of config entries and a JSONObject
 * result, both null until set.
 */
package net.quaritor.snap.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSourceResult {

    private JSONArray config;
    private JSONObject result;

    public JSONArray getConfig() {
        return this.config;
    }

    public JSONObject getResult() {
        return this.result;
    }

    public void setConfig(JSONArray config) {
        this.config = config;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }
}
