/*
 * One metadata record inside a page, holding docType, docId and sequence, each kept as a string
 * exactly as the JSON gives it.
 */
package app.replication;

import com.google.gson.annotations.SerializedName;

public class PullDataSourceMetaDoc {
    @SerializedName("docType")
    private String docType;
    /**
     * Kept as a string, so comparing two values directly is textual: "10" sorts before "9" unless
     * the caller parses them.
     */
    @SerializedName("sequence")
    private String sequence;
    @SerializedName("docId")
    private String docId;

    public String getDocId() {
        return docId;
    }

    public String getDocType() {
        return docType;
    }

    public String getSequence() {
        return sequence;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
