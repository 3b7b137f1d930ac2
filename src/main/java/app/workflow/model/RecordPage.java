/*
 * One page of approval records as bound from JSON, plus isEdit and isDelete flags that sit beside
 * the list and are not computed from its records.
 */
package app.workflow.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecordPage
{

    @SerializedName("totalRecords")
    private int totalRecords;

    @SerializedName("isEdit")
    private boolean isEdit;

    @SerializedName("isDelete")
    private boolean isDelete;

    @SerializedName("records")
    private List<ApprovalRecord> records;


    /**
     * Starts records as an empty list so getRecords is not null when the JSON lacks a records key;
     * totalRecords is taken as sent and can differ from records.size().
     */
    public RecordPage ( )
    {
        this.records = new ArrayList<>( );
    }


    public List<ApprovalRecord> getRecords ( ) {return records; }

    public int getTotalRecords ( ) { return totalRecords; }

    public boolean getIsDelete ( ) { return isDelete; }

    public boolean getIsEdit ( ) { return isEdit; }


    public void setIsDelete ( boolean delete ) { isDelete = delete; }

    public void setIsEdit ( boolean edit ) { isEdit = edit; }

    public void setRecords ( List<ApprovalRecord> records ) { this.records = records; }

    public void setTotalRecords ( int totalRecords ) { this.totalRecords = totalRecords; }
}
