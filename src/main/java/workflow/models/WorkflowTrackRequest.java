/*
 * Extends BaseRequest with an HtmlRequestData body that Gson writes under the JSON key "data"; it
 * stays null until set.
 */
package workflow.models;

import com.google.gson.annotations.SerializedName;

import requests.BaseRequest;

public class WorkflowTrackRequest extends BaseRequest {

    @SerializedName("data")
    private HtmlRequestData data;

    public HtmlRequestData getData() {
        return data;
    }

    public void setData(HtmlRequestData data) {
        this.data = data;
    }
}
