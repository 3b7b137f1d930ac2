/*
 * Holds two raw strings that Gson maps to the keys listControls and response; neither is parsed
 * here, so any nested JSON stays a plain string for the caller.
 */
package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

/**
 * This class wraps string of response data
 */
public class ServerResponse {

    @SerializedName("listControls")
    private String listControls;

    @SerializedName("response")
    private String response;

    public String getListControls() {
        return listControls;
    }

    public String getResponse() {
        return response;
    }

    public void setListControls(final String value) {
        listControls = value;
    }

    public void setResponse(final String responseMsg) {
        response = responseMsg;
    }
}
