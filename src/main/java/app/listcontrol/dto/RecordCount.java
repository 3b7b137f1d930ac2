/*
 * Carries one integer under the JSON key totalRecordCount; if Gson reads input without that key,
 * the field keeps its default of 0.
 */
package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

/**
 * This class holds the total record count
 */
public class RecordCount {

    @SerializedName("totalRecordCount")
    private int totalRecordCount;

    public int getTotalRecordCount() {
        return totalRecordCount;
    }

    public void setTotalRecordCount(int totalRecordCount) {
        this.totalRecordCount = totalRecordCount;
    }
}
