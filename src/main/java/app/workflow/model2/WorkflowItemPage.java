/*
 * Holds one page of WorkflowItem records with the server's total count, carried as the data of
 * WorkflowPageResponse.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkflowItemPage {
    /**
     * The server reports this count, and nothing here ties it to records.size(); it reads 0 when
     * absent.
     */
    @SerializedName("totalRecords")
    private int totalRecords;
    @SerializedName("records")
    private List<WorkflowItem> records = new ArrayList();

    public List<WorkflowItem> getRecords() {
        return this.records;
    }

    public int getTotalRecords() {
        return this.totalRecords;
    }

    public void setRecords(List<WorkflowItem> records) {
        this.records = records;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}
