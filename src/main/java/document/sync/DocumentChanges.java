/*
 * Gson model of a document sync change set, carrying full entries for active documents and only id
 * strings for deleted ones.
 */
package document.sync;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DocumentChanges {

    @SerializedName("activeDocs")
    private List<DocumentEntry> activeDocs;

    @SerializedName("deletedDocs")
    private List<String> deletedDocs;

    /**
     * Starts both lists empty, so a reply that omits either key still yields an empty list instead
     * of null.
     */
    public DocumentChanges() {
        activeDocs = new ArrayList<>();
        deletedDocs = new ArrayList<>();
    }

    public List<DocumentEntry> getActiveDocs() {
        return activeDocs;
    }

    public List<String> getDeletedDocs() {
        return deletedDocs;
    }
}
