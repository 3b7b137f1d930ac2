/*
 * Records who sent a workflow item back and the comment they gave, read by Gson from a
 * WorkflowItem's "workflowSentBackDetails" object.
 */
package app.workflow.model2;

import com.google.gson.annotations.SerializedName;

public class SentBackDetails {
    @SerializedName("sentBackBy")
    private String sentBackBy;
    /**
     * Starts empty, so a missing comment key gives "" rather than null.
     */
    @SerializedName("sentBackComment")
    private String sentBackComment = "";

    public String getSentBackBy() {
        return this.sentBackBy;
    }

    public String getSentBackComment() {
        return this.sentBackComment;
    }

    public void setSentBackBy(String sentBackBy) {
        this.sentBackBy = sentBackBy;
    }

    public void setSentBackComment(String sentBackComment) {
        this.sentBackComment = sentBackComment;
    }
}
