/*
 * Describes a workflow's state as read from the workflowState key of an approval record: a numeric
 * code plus description, text and a class string, each taken as sent. stateCode reads 0 when its
 * key is absent, and the strings read null.
 */
package app.workflow.model;

import com.google.gson.annotations.SerializedName;

public class WorkflowState
{
    @SerializedName("stateCode")
    private int stateCode;

    @SerializedName("stateDescription")
    private String stateDescription;

    @SerializedName("stateText")
    private String stateText;

    @SerializedName("stateClass")
    private String stateClass;


    public String getStateClass ( ) { return stateClass; }

    public int getStateCode ( ) { return stateCode; }

    public String getStateDescription ( ) { return stateDescription; }

    public String getStateText ( ) { return stateText; }


    public void setStateClass ( String stateClass ) { this.stateClass = stateClass; }

    public void setStateCode ( int stateCode ) { this.stateCode = stateCode; }

    public void setStateDescription ( String stateDescription ) { this.stateDescription = stateDescription; }

    public void setStateText ( String stateText ) { this.stateText = stateText; }
}
