/*
 * Gson request body that asks for specific documents by id within an environment and app. The id
 * list starts empty and can be filled in place through the getter or replaced through the setter.
 */
package document.sync;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DocumentRequest {

    @SerializedName("envId")
    private String environmentId;

    @SerializedName("appId")
    private String appId;

    @SerializedName("docIds")
    private List<String> documentIds;

    public DocumentRequest() {
        documentIds = new ArrayList<>();
    }

    public String getAppId() {
        return appId;
    }

    public List<String> getDocumentIds() {
        return documentIds;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * request; passing null leaves the field null.
     */
    public void setDocumentIds(List<String> docIds) {
        documentIds = docIds;
    }

    public void setEnvironmentId(String envId) {
        environmentId = envId;
    }
}
