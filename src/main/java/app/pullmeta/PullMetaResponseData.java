package app.pullmeta;

import java.util.ArrayList;
import java.util.List;

import pullmeta.PullMetaResponseDoc;

/**
 * The data of a pullAppData answer: which kind of batch it is ("appData", "assetData", or the
 * action "delete"), the documents in it, and the marker of the next batch when there is more.
 */
public class PullMetaResponseData {
    private String action;
    private String batchType;
    private List<PullMetaResponseDoc> docs = new ArrayList<>();
    private String nextMarker;
    private boolean hasMore;

    public String getAction() {
        return action;
    }

    public String getBatchType() {
        return batchType;
    }

    public List<PullMetaResponseDoc> getDocs() {
        return docs;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
