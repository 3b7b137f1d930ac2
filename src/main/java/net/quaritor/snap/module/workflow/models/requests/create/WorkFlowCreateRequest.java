/*
 * Gson-mapped root of a workflow create request: a list of document entries written under the JSON
 * key "documents", which starts as an empty list rather than null.
 */
package net.quaritor.snap.module.workflow.models.requests.create;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowCreateRequest {

    @SerializedName("documents")
    private List<WorkFlowCreateRequestDoc> docs = new ArrayList<>();

    public List<WorkFlowCreateRequestDoc> getDocs() {
        return docs;
    }

    public void setDocs(List<WorkFlowCreateRequestDoc> workFlowCreateRequestDocs) {
        this.docs = workFlowCreateRequestDocs;
    }
}
