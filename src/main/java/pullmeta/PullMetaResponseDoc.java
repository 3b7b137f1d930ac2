package pullmeta;

/** One document listed by pullAppData: its id, its type and its sequence on the server. */
public class PullMetaResponseDoc {
    private String docId;
    private String docType;
    private String sequence;

    public String getDocId() {
        return docId;
    }

    public String getDocType() {
        return docType;
    }

    public String getSequence() {
        return sequence;
    }
}
