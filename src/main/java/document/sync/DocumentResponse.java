/*
 * Read-only Gson reply for a document fetch, pairing a success flag with a DocumentChanges payload
 * and an ErrorResponse.
 */
package document.sync;

import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.model.ErrorResponse;

public class DocumentResponse {

    @SerializedName("error")
    private ErrorResponse error;

    /**
     * Primitive boolean, so a reply without isSuccessful reads as false.
     */
    @SerializedName("isSuccessful")
    private boolean successful;

    @SerializedName("data")
    private DocumentChanges data;

    public DocumentChanges getData() {
        return data;
    }

    public ErrorResponse getError() {
        return error;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
