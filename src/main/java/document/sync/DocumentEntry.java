/*
 * Read-only Gson model of one synced document: its body as an untyped value, plus sequence and
 * revision strings.
 */
package document.sync;

import com.google.gson.annotations.SerializedName;

public class DocumentEntry {

    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings, doubles or booleans,
     * depending on the JSON shape.
     */
    @SerializedName("documentJson")
    private Object documentJson;

    @SerializedName("sequence")
    private String sequence;

    @SerializedName("revision")
    private String revision;

    public Object getDocumentJson() {
        return documentJson;
    }

    public String getSequence() {
        return sequence;
    }

    public String getRevision() {
        return revision;
    }
}
