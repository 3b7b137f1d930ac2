/*
 * Gson-mapped service reply with a list of ResponseData, an ErrorResponse and an isSuccessful
 * flag; having getters only, it gets its values from deserialization.
 */
package app.sync;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.model.ErrorResponse;

/**
 * Represents a service response object
 *
 */
public class ServiceResponse {

    /**
     * Starts as an empty list, so a reply without a data key still yields a list.
     */
    @SerializedName("data")
    private List<ResponseData> data = new ArrayList<>();

    @SerializedName("error")
    private ErrorResponse error;

    @SerializedName("isSuccessful")
    private boolean isSuccessful;

    public ErrorResponse getError() {
        return error;
    }

    public List<ResponseData> getData() {
        return data;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }
}
