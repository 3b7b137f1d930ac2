/*
 * Gson-mapped response envelope. The JSON keys IsSuccessful, Data and Errors fill the three
 * fields, and the setters let code build a response by hand.
 */
package app.aws;

import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.model.ErrorResponse;

public class ApiResponse {

    /**
     * A missing IsSuccessful key leaves this false.
     */
    @SerializedName("IsSuccessful")
    private boolean successful;

    /**
     * The payload stays a plain String and is not parsed into objects here.
     */
    @SerializedName("Data")
    private String data;

    @SerializedName("Errors")
    private ErrorResponse errors;

    public String getData() {
        return data;
    }

    public ErrorResponse getErrors() {
        return errors;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrors(ErrorResponse error) {
        this.errors = error;
    }

    public void setSuccessful(boolean successFull) {
        this.successful = successFull;
    }
}
