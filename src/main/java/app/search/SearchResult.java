/*
 * Gson-mapped search hit. The Name, Document, Url, Index and DocumentTitle keys fill matching
 * fields, and the setters let code build a result by hand.
 */
package app.search;

import com.google.gson.annotations.SerializedName;

/**
 * Search results class
 */

public class SearchResult {


    /**
     * Each String field is null when its key is absent from the JSON.
     */
    @SerializedName("Name")
    private String name;

    @SerializedName("Document")
    private String document;

    @SerializedName("Url")
    private String url;

    /**
     * Index is a primitive int, so a result whose JSON lacks Index reads as 0, the same as an
     * explicit 0.
     */
    @SerializedName("Index")
    private int index;

    @SerializedName("DocumentTitle")
    private String documentTitle;

    public String getDocument() {
        return document;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
