/*
 * A workflow request doc that adds a Gson-serialized viewIds array. setViewIds fills it from a
 * single id, so it always holds exactly one element.
 */
package workflow.models;

import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestDoc;

public class ViewIdsRequest extends WorkFlowCreateRequestDoc {
    @SerializedName("viewIds")
    private String[] viewIds;

    public void setViewIds(String viewId) {
        this.viewIds = new String[]{viewId};
    }
}
