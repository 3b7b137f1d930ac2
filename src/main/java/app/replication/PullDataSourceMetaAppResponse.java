/*
 * One app's page of pull-metadata results as Gson reads it: a list of doc records, the paging
 * fields nextMarker and hasMore, and a batchType string.
 */
package app.replication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PullDataSourceMetaAppResponse {
    /**
     * Null when the reply has no "docs" key, so code iterating it must check first.
     */
    @SerializedName("docs")
    private List<PullDataSourceMetaDoc> docs;
    @SerializedName("nextMarker")
    private String nextMarker;
    /**
     * A primitive, so a reply without "hasMore" leaves it false rather than null.
     */
    @SerializedName("hasMore")
    private boolean hasMore;
    @SerializedName("batchType")
    private String batchType;

    public String getBatchType() {
        return batchType;
    }

    public List<PullDataSourceMetaDoc> getDocs() {
        return docs;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public void setDocs(List<PullDataSourceMetaDoc> docs) {
        this.docs = docs;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
    }
}
