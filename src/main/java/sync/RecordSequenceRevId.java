package sync;

/**
 * The server sequence and revision of a stored record (or asset record), by its record id, which
 * is also the document id of a pull; docType tells an app record from an asset record.
 */
public class RecordSequenceRevId {
    private String recordId;
    private String docType;
    private String sequence;
    private String revId;

    public String getRecordId() {
        return recordId;
    }

    public String getDocId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getRevId() {
        return revId;
    }

    public void setRevId(String revId) {
        this.revId = revId;
    }
}
