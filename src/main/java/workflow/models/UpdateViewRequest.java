/*
 * A workflow request doc that adds a viewIds array and an updates count, both serialized by Gson.
 * It can be turned into a plain WorkFlowCreateRequest.
 */
package workflow.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequest;
import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestDoc;

public class UpdateViewRequest extends WorkFlowCreateRequestDoc {
    @SerializedName("viewIds")
    private String[] viewIds;

    @SerializedName("updates")
    private int updates;

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

    /**
     * Replaces the array with a one-element array holding the given id, so "v1" gives ["v1"].
     * Earlier ids are dropped.
     */
    public void setViewIds(String viewId) {
        this.viewIds = new String[]{viewId};
    }

    /**
     * Builds a request with one new doc that carries only this object's data JSON and attachments.
     * Neither viewIds nor updates are copied.
     */
    public WorkFlowCreateRequest toCreateRequest() {
        WorkFlowCreateRequest request = new WorkFlowCreateRequest();
        List<WorkFlowCreateRequestDoc> docs = new ArrayList<>();
        WorkFlowCreateRequestDoc canvasDoc = new WorkFlowCreateRequestDoc();
        canvasDoc.setDataJson(getDataJson());
        canvasDoc.setAttachments(getAttachments());
        docs.add(canvasDoc);
        request.setDocs(docs);
        return request;
    }
}
