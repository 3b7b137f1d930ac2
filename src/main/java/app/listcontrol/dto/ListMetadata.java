package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

/**
 * This class holds the values from List metadata table
 */
public class ListMetadata {

    @SerializedName("value")
    private String value;
    /**
     * config and value are held as plain strings; nothing here parses them.
     */
    @SerializedName("config")
    private String config;
    @SerializedName("formId")
    private String formId;
    @SerializedName("state")
    private String state;
    /**
     * The total is a String here, unlike the int in RecordCount. Callers must parse it and handle
     * null or non-numeric text themselves.
     */
    @SerializedName("totalRecordCount")
    private String totalRecordCount;
    /**
     * A primitive long, so a missing key gives 0 rather than null.
     */
    @SerializedName("listCreatedOn")
    private long listCreatedOn;

    /**
     * Gets the value of config
     *
     * @return the config
     */
    public String getConfig() {
        return config;
    }

    /**
     * Gets the value of formId
     *
     * @return the form id
     */
    public String getFormId() {
        return formId;
    }

    /**
     * Gets the value of listCreatedOn
     *
     * @return the list created on
     */
    public long getListCreatedOn() {
        return listCreatedOn;
    }

    /**
     * Gets the value of state
     *
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * Gets the value of tableRowCount
     *
     * @return the table row count
     */
    public String getTotalRecordCount() {
        return totalRecordCount;
    }

    /**
     * Gets the value of value
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of config
     *
     * @param config the new config
     */
    public void setConfig(final String config) {
        this.config = config;
    }

    /**
     * Sets the value of formId
     *
     * @param formId the new form id
     */
    public void setFormId(final String formId) {
        this.formId = formId;
    }

    /**
     * Sets the value of listCreatedOn
     *
     * @param listCreatedOn the new list created on
     */
    public void setListCreatedOn(final long listCreatedOn) {
        this.listCreatedOn = listCreatedOn;
    }

    /**
     * Sets the value of state
     *
     * @param State the new state
     */
    public void setState(final String State) {
        // Stores the argument as given; null is allowed.
        this.state = State;
    }

    /**
     * Sets the value of tableRowCount
     *
     * @param tableRowCount the new table row count
     */
    public void setTotalRecordCount(final String tableRowCount) {
        this.totalRecordCount = tableRowCount;
    }

    /**
     * Sets the value of value
     *
     * @param value the new value
     */
    public void setValue(final String value) {
        this.value = value;
    }
}
