package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class holds the super set to list table control
 */
public class ListViewPayload {

    /**
     * Tables and the data source come from separate JSON keys. Either one stays null when its key
     * is absent.
     */
    @SerializedName("Tables")
    private List<ListTable> tables;
    /**
     * The data source is a single ListRecord, not a list of records.
     */
    @SerializedName("ListViewDataSource")
    private ListRecord listViewDataSource;

    /**
     * Gets the value of listViewDataSource
     *
     * @return the list view data source
     */
    public ListRecord getListViewDataSource() {
        return listViewDataSource;
    }

    /**
     * Gets the value of tableList
     *
     * @return the table list
     */
    public List<ListTable> getTables() {
        return tables;
    }

    /**
     * Sets the value of listViewDataSource
     *
     * @param listRecord the new list view data source
     */
    public void setListViewDataSource(final ListRecord listRecord) {
        this.listViewDataSource = listRecord;
    }

    /**
     * Sets the value of tableList
     *
     * @param tableList the new table list
     */
    public void setTables(final List<ListTable> tableList) {
        this.tables = tableList;
    }
}
