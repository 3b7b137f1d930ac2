/*
 * Gson holder that reads one DocumentChanges object nested under the docs key.
 */
package document.sync;

import com.google.gson.annotations.SerializedName;

public class DocumentsWrapper {

    @SerializedName("docs")
    private DocumentChanges documents;

    public DocumentChanges getDocuments() {
        return documents;
    }
}
