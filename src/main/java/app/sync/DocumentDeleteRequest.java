/*
 * Gson-mapped request body naming an app id, an environment id and the document ids of that app
 * environment under the docIds key.
 */
package app.sync;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request object holding the document IDs of an app environment
 *
 */
public class DocumentDeleteRequest {

    /**
     * Starts as an empty list, so a fresh instance returns a list from getDocIds; setDocIds or a
     * JSON docIds value can still replace it.
     */
    @SerializedName("docIds")
    private List<String> docIds = new ArrayList<>();

    @SerializedName("appId")
    private String appId;

    @SerializedName("envId")
    private String envId;

    public String getAppId() {
        return appId;
    }

    public List<String> getDocIds() {
        return docIds;
    }

    public String getEnvId() {
        return envId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }
}
