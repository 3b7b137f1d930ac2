package requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The envelope of a workflow server answer: whether it succeeded, its status code, message and
 * error details; subclasses add the "data" they carry.
 */
public class BaseRequest {
    @SerializedName("isSuccess")
    private boolean success;

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("message")
    private String message;

    @SerializedName("errorDetails")
    private List<String> errorDetails = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getErrorDetails() {
        return errorDetails;
    }
}
