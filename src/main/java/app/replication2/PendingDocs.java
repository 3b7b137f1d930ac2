/*
 * Holds the document ids still waiting for replication: parent ids, asset ids, and a map from a
 * key to lists of asset ids. ReplicationChangeEvent adds the sizes of the two lists to get its
 * total count.
 */
package app.replication2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingDocs {
    private List<String> parentDocs;
    private List<String> assetDocs;
    private Map<String, List<String>> assetDocsMapping;

    /**
     * All three collections start empty, so getters return non-null values until a setter stores
     * null.
     */
    public PendingDocs() {
        this.parentDocs = new ArrayList();
        this.assetDocs = new ArrayList();
        this.assetDocsMapping = new HashMap();
    }

    public List<String> getAssetDocs() {
        return this.assetDocs;
    }

    public Map<String, List<String>> getAssetDocsMapping() {
        return this.assetDocsMapping;
    }

    public List<String> getParentDocs() {
        return this.parentDocs;
    }

    public void setAssetDocs(List<String> assetDocs) {
        this.assetDocs = assetDocs;
    }

    public void setAssetDocsMapping(
            Map<String, List<String>> assetDocsMapping) {
        this.assetDocsMapping = assetDocsMapping;
    }

    public void setParentDocs(List<String> parentDocs) {
        this.parentDocs = parentDocs;
    }
}
